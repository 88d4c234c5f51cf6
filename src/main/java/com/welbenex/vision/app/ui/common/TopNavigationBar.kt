/*
 * Draws a top bar with a search button on the left, a centred three-tab row in the middle, and
 * either a caller-supplied trailing slot or a menu button on the right. The caller owns the
 * selected tab: it passes in `selectedTab` and gets taps back through `onTabSelected`, so the bar
 * keeps no selection state of its own. The tab row is capped in width and measures its own space,
 * which decides how much horizontal padding each label gets. The previews render fixed selections,
 * a stateful interactive one, and narrow or large-font layouts.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Upper bound for the tab row's width; on wider screens the row stays this size and is centred in
 * the leftover space.
 */
private val MainTabRowMaxWidth: Dp = 180.dp

@Composable
private fun MainTabLabelText(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Labels stay on one line and end with an ellipsis, so a narrow row or a large font scale cuts
    // the text short instead of making the tabs taller.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.titleMedium,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

// Narrower tab rows get tighter label padding.
private fun tabLabelHorizontalPadding(availableWidth: Dp): Dp {
    // Thresholds are checked from smallest up, so the first match wins; for example 150dp fails `<
    // 130` and matches `< 160`, giving 4dp per side.
    return when {
        availableWidth < 130.dp -> 2.dp
        availableWidth < 160.dp -> 4.dp
        availableWidth < 200.dp -> 8.dp
        else -> 12.dp
    }
}

@Composable
fun TopNavigationBar(
    selectedTab: MainTab,
    onTabSelected: (MainTab) -> Unit,
    onSearchClick: () -> Unit = {},
    onMenuClick: () -> Unit = {},
    trailing: (@Composable (() -> Unit))? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = onSearchClick,
            content = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "\u641c\u7d22",
                )
            },
        )
        // The weight makes this box take all the width the two icon buttons leave, and it centres
        // the capped tab row inside that width.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            BoxWithConstraints(
                modifier = Modifier.widthIn(max = MainTabRowMaxWidth),
            ) {
                // `maxWidth` is the smaller of the leftover space and the 180dp cap, so the
                // padding shrinks only once the bar itself gets narrow.
                val horizontalPadding = tabLabelHorizontalPadding(maxWidth)

                // The index comes from the enum ordinal, so the Tab at position i must be the
                // MainTab with ordinal i; the enum's order and the order of the Tab calls below
                // have to match.
                TabRow(
                    selectedTabIndex = selectedTab.ordinal,
                    modifier = Modifier.fillMaxWidth(),
                    indicator = { tabPositions ->
                        if (selectedTab.ordinal < tabPositions.size) {
                            Box(
                                modifier = Modifier.tabIndicatorOffset(
                                    tabPositions[selectedTab.ordinal],
                                ),
                                contentAlignment = Alignment.BottomCenter,
                            ) {
                                // A short 14dp brand-coloured bar, centred under the selected tab,
                                // rather than an underline spanning the full tab width.
                                TabRowDefaults.SecondaryIndicator(
                                    modifier = Modifier.width(14.dp),
                                    color = brandRed,
                                )
                            }
                        }
                    },
                    divider = {},
                ) {
                    // Each tab compares `selectedTab` with its own value and reports that value
                    // when tapped, so the selected flag and the callback always name the same tab.
                    Tab(
                        selected = selectedTab == MainTab.FOLLOW,
                        onClick = { onTabSelected(MainTab.FOLLOW) },
                        selectedContentColor = MaterialTheme.colorScheme.onSurface,
                        unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) {
                        MainTabLabelText(
                            text = "\u5173\u6ce8",
                            modifier = Modifier.padding(horizontal = horizontalPadding),
                        )
                    }
                    Tab(
                        selected = selectedTab == MainTab.DISCOVER,
                        onClick = { onTabSelected(MainTab.DISCOVER) },
                        selectedContentColor = MaterialTheme.colorScheme.onSurface,
                        unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) {
                        MainTabLabelText(
                            text = "\u53d1\u73b0",
                            modifier = Modifier.padding(horizontal = horizontalPadding),
                        )
                    }
                    Tab(
                        selected = selectedTab == MainTab.LIVE,
                        onClick = { onTabSelected(MainTab.LIVE) },
                        selectedContentColor = MaterialTheme.colorScheme.onSurface,
                        unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) {
                        MainTabLabelText(
                            text = "\u7535\u53f0",
                            modifier = Modifier.padding(horizontal = horizontalPadding),
                        )
                    }
                }
            }
        }
        // A non-null `trailing` takes the place of the menu button completely, and `onMenuClick`
        // is then never attached to anything.
        if (trailing != null) {
            trailing()
        } else {
            IconButton(
                onClick = onMenuClick,
                content = {
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = "\u83dc\u5355",
                    )
                },
            )
        }
    }
}

@Preview
@Composable
private fun TopNavigationBarFollowPreview() {
    StarVisionTheme {
        TopNavigationBar(
            selectedTab = MainTab.FOLLOW,
            onTabSelected = {},
        )
    }
}

@Preview
@Composable
private fun TopNavigationBarDiscoverPreview() {
    StarVisionTheme {
        TopNavigationBar(
            selectedTab = MainTab.DISCOVER,
            onTabSelected = {},
        )
    }
}

@Preview
@Composable
private fun TopNavigationBarInteractivePreview() {
    StarVisionTheme {
        // Remembered state here lets a tap move the indicator, because the bar only redraws when
        // the caller passes a new `selectedTab`.
        var selectedTab by remember { mutableStateOf(MainTab.FOLLOW) }

        TopNavigationBar(
            selectedTab = selectedTab,
            onTabSelected = { tab ->
                selectedTab = tab
            },
        )
    }
}

/**
 * At 128dp the middle box gets less than 130dp once the padding and icons take their share, so the
 * labels get the 2dp padding.
 */
@Preview(widthDp = 128)
@Composable
private fun TopNavigationBarNarrowWidthPreview() {
    StarVisionTheme {
        TopNavigationBar(
            selectedTab = MainTab.LIVE,
            onTabSelected = {},
        )
    }
}

/**
 * A mid-range width combined with a larger font checks that the ellipsis and reduced padding keep
 * the labels on a single line.
 */
@Preview(widthDp = 186, fontScale = 1.3f)
@Composable
private fun TopNavigationBarNarrowWidthLargeFontPreview() {
    StarVisionTheme {
        TopNavigationBar(
            selectedTab = MainTab.DISCOVER,
            onTabSelected = {},
        )
    }
}
