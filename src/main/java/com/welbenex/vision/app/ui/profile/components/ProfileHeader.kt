/*
 * Builds the profile page header: a cover image with an overlapping rounded info sheet, an avatar
 * with name and ID beside it, a top icon bar, stat counts with an edit or follow button, the bio,
 * and meta tags. ProfileHeader derives all vertical positions from the status-bar inset, the
 * screen height and the size constants below, then stacks cover, sheet, top bar, name column and
 * avatar in one Box, where later children draw over earlier ones. A remembered flag opens
 * MemberBadgeDialog, which is shown only when the user's level maps to a badge drawable.
 * ProfileOverlayIconButton and LightStatusBarIcons are standalone helpers.
 */
package com.welbenex.vision.app.ui.profile.components

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import com.welbenex.vision.app.R
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.profile.ProfileMetaTag
import com.welbenex.vision.app.ui.profile.profileMetaTags
import com.welbenex.vision.app.ui.profile.showsBioPlaceholder
import com.welbenex.vision.app.ui.theme.TextSecondary
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.profileHeaderGreen
import com.welbenex.vision.app.ui.theme.textSecondary
import java.time.LocalDate

private const val CoverHeightFraction = 0.25f

/**
 * Light grey fill shared by the meta-tag chips and the "编辑主页" button in StatsRow.
 */
private val ProfileMetaTagBackground = Color(0xFFF2F2F2)

/**
 * Maps a member level to its badge drawable. Only levels 3 to 7 have one; any other level,
 * including 0, negatives and values above 7, returns null. Null means no badge image, no clickable
 * name row and no badge dialog.
 */
@DrawableRes
private fun memberLevelBadgeResId(level: Int): Int? =
    when (level) {
        3 -> R.drawable.member_level_badge_3
        4 -> R.drawable.member_level_badge_4
        5 -> R.drawable.member_level_badge_5
        6 -> R.drawable.member_level_badge_6
        7 -> R.drawable.member_level_badge_7
        else -> null
    }

/**
 * 浮在封面图上的圆形图标按钮。
 *
 * - 展开（封面可见）：图标为白色，有半透深色圆底，与封面形成对比；
 * - 折叠（贴屏顶状态栏区）：图标切换为主题前景色（一般为深色），无底色，与白底融合。
 */
@Composable
fun ProfileOverlayIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String,
    collapseFraction: Float,
    modifier: Modifier = Modifier,
) {
    // Colour is interpolated by collapseFraction. At 0 the tint is pure white, at 1 it is the
    // theme's onSurface, and at 0.5 it is halfway between them.
    val foreground = lerp(
        Color.White,
        MaterialTheme.colorScheme.onSurface,
        collapseFraction,
    )
    // The backdrop fades out as the header collapses. At 0 its alpha is 0.32, at 0.5 it is 0.16,
    // and at 1 it is 0, so no circle is visible.
    val bgAlpha = (1f - collapseFraction) * 0.32f
    IconButton(onClick = onClick, modifier = modifier) {
        // The 32dp circle sits inside the IconButton's own touch area. Only this inner circle is
        // tinted, not the whole button.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = bgAlpha)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = foreground,
            )
        }
    }
}

/**
 * 设置 Activity 的状态栏图标颜色（用于封面覆盖在状态栏下方时）。
 * 退出页面时还原之前的设置，避免影响其它页面。
 *
 * @param useDarkIcons true 为深色图标，false 为白色图标。
 */
@Composable
fun LightStatusBarIcons(useDarkIcons: Boolean = false) {
    // The effect needs the host View to reach the Activity window.
    val view = LocalView.current
    // In layout previews no effect is registered, so the preview never touches a window.
    if (view.isInEditMode) return
    // Keyed on view and useDarkIcons. When either changes, the old effect is disposed first,
    // restoring the earlier value, and then the new one applies.
    DisposableEffect(view, useDarkIcons) {
        // If the view's context is not directly an Activity, controller stays null and every step
        // below does nothing.
        val activity = view.context as? Activity
        val controller = activity?.let { WindowCompat.getInsetsController(it.window, view) }
        // Captures the current appearance before changing it, so onDispose can put it back.
        val previous = controller?.isAppearanceLightStatusBars
        // On WindowInsetsControllerCompat, a light status-bar appearance means dark icons, so true
        // here gives dark icons and false gives light ones.
        controller?.isAppearanceLightStatusBars = useDarkIcons
        onDispose {
            // previous is non-null only when a controller was obtained, so the restore runs only
            // if the setter above also ran.
            if (previous != null) controller?.isAppearanceLightStatusBars = previous
        }
    }
}

/**
 * The avatar box is 88dp including its white ring.
 */
private val AvatarSize = 88.dp
/**
 * The ring is drawn inside AvatarSize and the image is padded in by the same amount, so the image
 * itself is 88 − 2×3 = 82dp.
 */
private val AvatarBorderWidth = 3.dp
/** 封面延伸到资料卡下方的高度。 */
private val SheetOverlap = 20.dp
/** 头像底边距封面底的留白。 */
private val AvatarBottomGap = 20.dp
/** 顶部图标栏高度。 */
private val PinnedBarHeight = 48.dp
/** 顶部图标栏与头像之间的间隙。 */
private val AvatarClearanceBelowBar = 12.dp
/** 资料卡内容的顶部内边距。 */
private val SheetTopPadding = 12.dp
/** 资料卡顶圆角。 */
private val SheetCorner = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

/**
 * 个人中心头部资料区：封面、头像、昵称与星视界号、统计、简介与顶部操作图标。
 */
@Composable
fun ProfileHeader(
    user: User,
    showMenu: Boolean = false,
    showBack: Boolean = false,
    showTopActions: Boolean = true,
    showQr: Boolean = false,
    showEditButton: Boolean = false,
    showFollowButton: Boolean = false,
    isFollowing: Boolean = false,
    followLoading: Boolean = false,
    onMenu: () -> Unit = {},
    onBack: () -> Unit = {},
    onShare: () -> Unit = {},
    onEdit: () -> Unit = {},
    onEditBio: () -> Unit = onEdit,
    onFollow: () -> Unit = {},
    onAvatarClick: (() -> Unit)? = null,
    onCopyVisionId: () -> Unit = {},
    onOpenProfileQr: () -> Unit = {},
    onOpenAccountSwitch: (() -> Unit)? = null,
    onFollowingClick: (() -> Unit)? = null,
    onFollowersClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Holds whether the full-size badge dialog is open. It survives recomposition but not leaving
    // the composition.
    val memberBadgeDialogOpen = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from user.levelId.
    val badgeResId = memberLevelBadgeResId(user.levelId)

    // Height of the status-bar inset. It feeds both the header height and the top gradient height.
    val statusBarTop: Dp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Screen height in dp from the current Configuration. It is used only for the 25% cover rule.
    val screenHeight: Dp = LocalConfiguration.current.screenHeightDp.dp

    // Space that must stay clear above the avatar: the pinned bar, the status bar and a 12dp gap.
    // Example: a 24dp status bar gives 48 + 24 + 12 = 84dp.
    val headerTopSpace = PinnedBarHeight + statusBarTop + AvatarClearanceBelowBar
    // 封面整体高：取 屏高×0.25 与（顶部空间 + 头像 + 下留白）的较大者。
    val headerHeight = maxOf(
        screenHeight * 0.25f,
        headerTopSpace + AvatarSize + AvatarBottomGap
    )
    // 封面区域实际绘制高度，多出的部分压在资料卡下方
    val coverBoxHeight = headerHeight + SheetOverlap
    // 头像与昵称区的纵向偏移：封面高 − 下留白 − 头像高
    val contentOffsetY = headerHeight - AvatarBottomGap - AvatarSize

    // The signed cover URL takes priority and the plain cover is the fallback. A null or blank
    // result means no image is loaded.
    val coverUrl = user.coverSigned ?: user.cover

    // Both conditions are needed. If the level stops mapping to a badge while the flag is true,
    // the dialog disappears but the flag stays true until it is set to false.
    if (memberBadgeDialogOpen.value && badgeResId != null) {
        // The trailing lambda is the dismiss handler. It only clears the flag.
        MemberBadgeDialog(badgeResId) { memberBadgeDialogOpen.value = false }
    }

    // Children of this Box are drawn in order, so each later block paints over the earlier ones.
    Box(modifier = modifier.fillMaxWidth()) {
        // The cover layer. It gets a solid profileHeaderGreen fill only when there is no cover
        // URL; otherwise the image covers the box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(coverBoxHeight)
                .then(
                    if (coverUrl.isNullOrBlank()) Modifier.background(profileHeaderGreen) else Modifier
                )
        ) {
            // Crop scaling fills the whole cover box and trims overflow, whatever the image's
            // aspect ratio.
            if (!coverUrl.isNullOrBlank()) {
                AsyncImage(
                    model = coverUrl,
                    contentDescription = "封面",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // 封面顶部黑色渐变过渡，让白色图标在浅封面上仍清晰可辨
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(statusBarTop + 72.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.35f), Color.Transparent)
                        )
                    )
            )
            // 封面底部黑色渐变，让叠在封面上的昵称与头像清晰可辨
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(96.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.35f)
                            )
                        )
                    )
            )
        }

        // —— 资料卡（顶圆角，叠压封面）——
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spacer equals coverBoxHeight − SheetOverlap, which is headerHeight. So the sheet
            // starts exactly at the header's bottom and covers the cover's 20dp overlap.
            Spacer(modifier = Modifier.height(coverBoxHeight - SheetOverlap))

            // Clip comes before background, so the surface fill takes the rounded top shape. The
            // cover shows through at the two corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(SheetCorner)
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(top = SheetTopPadding, start = 16.dp, end = 16.dp, bottom = 12.dp)
            ) {
                // Counts, plus the edit or follow button. Which button appears is decided inside
                // StatsRow.
                StatsRow(
                    user,
                    showEditButton,
                    showFollowButton,
                    isFollowing,
                    followLoading,
                    onEdit,
                    onFollow,
                    onFollowingClick,
                    onFollowersClick
                )

                // 简介为空时的「添加介绍」点击引导
                if (showsBioPlaceholder(user.bio, showEditButton)) {
                    // The whole row is clickable and calls onEditBio. onEditBio defaults to onEdit
                    // when the caller passes nothing.
                    Row(
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .clickable(onClick = onEditBio),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "点击添加介绍，让大家认识你...",
                            color = textSecondary,
                            fontSize = 16.sp
                        )
                        // A small gap between the prompt text and the pencil icon.
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            imageVector = Icons.Outlined.Edit,
                            contentDescription = "编辑简介",
                            modifier = Modifier.size(16.dp),
                            tint = textSecondary
                        )
                    }
                } else if (!user.bio.isNullOrBlank()) {
                    // The else-if has already required a non-blank bio, so the !! cannot throw
                    // here.
                    Text(
                        text = user.bio!!,
                        modifier = Modifier.padding(top = 10.dp),
                        color = textSecondary,
                        fontSize = 16.sp
                    )
                }

                // The current date is read on each recomposition and passed in with gender,
                // birthday and age. The tag list is built from those values.
                ProfileMetaTagRow(
                    profileMetaTags(
                        user.gender,
                        user.birthday,
                        showEditButton,
                        LocalDate.now(),
                        user.age
                    ),
                    onEdit
                )
            }
        }

        // —— 顶部图标行：左侧返回；右侧菜单与分享 ——
        if (showTopActions) {
            // statusBarsPadding pushes the icons below the status bar. This bar is drawn after the
            // sheet, so it sits on top of the cover.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (showBack) {
                    // The back button appears only when showBack is true.
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                } else {
                    // Without a back button, a 48dp spacer fills the left slot so the SpaceBetween
                    // layout keeps a left element.
                    Spacer(modifier = Modifier.width(48.dp))
                }
                // Menu and share are grouped so they stay together at the right end.
                Row {
                    if (showMenu) {
                        // The menu button appears only when showMenu is true, to the left of
                        // share.
                        IconButton(onClick = onMenu) {
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = "菜单",
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                    // Share is always present whenever the top bar is shown.
                    IconButton(onClick = onShare) {
                        Icon(
                            imageVector = Icons.Filled.Share,
                            contentDescription = "分享",
                            modifier = Modifier.size(22.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        }

        // —— 头像右侧：昵称 + 会员徽章、星视界号 + 复制 + 二维码 ——
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp + AvatarSize + 12.dp, end = 16.dp)
                .offset(y = contentOffsetY)
                .height(AvatarSize),
            verticalArrangement = Arrangement.Center
        ) {
            // Falls back from a non-blank nickname to a non-blank name and then to an empty
            // string, so blank values are never shown.
            val displayName = user.nickname?.takeIf { it.isNotBlank() }
                ?: user.name.takeIf { it.isNotBlank() }
                ?: ""
            // The name row holds the name with its badge and, optionally, the account-switch
            // arrow.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets this group shrink but not stretch, so a long name
                // gives up space before the switch arrow does.
                Row(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .then(
                            if (badgeResId != null) {
                                // The name and badge together become one tap target that opens the
                                // badge dialog. This happens only when a badge exists.
                                Modifier.clickable {
                                    memberBadgeDialogOpen.value = true
                                }
                            } else {
                                Modifier
                            }
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The inner weight lets the name ellipsize on one line while the 30dp badge
                    // beside it keeps its full size.
                    Text(
                        text = displayName,
                        modifier = Modifier.weight(1f, fill = false),
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleLarge
                    )
                    if (badgeResId != null) {
                        // A 3dp gap separates the name from the badge.
                        Spacer(modifier = Modifier.width(3.dp))
                        Image(
                            painter = painterResource(id = badgeResId),
                            contentDescription = "会员等级徽章",
                            modifier = Modifier.size(30.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
                // The account-switch arrow appears only when a handler is passed; null hides it
                // completely.
                if (onOpenAccountSwitch != null) {
                    Spacer(modifier = Modifier.width(6.dp))
                    // A 20dp dark translucent circle keeps the white arrow visible over light
                    // covers.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.35f))
                            .clickable(onClick = onOpenAccountSwitch),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowDown,
                            contentDescription = "切换账号",
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                    }
                }
            }

            // The ID row: the user id with copy and QR actions.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // fill = false lets a long id ellipsize while the copy and QR icons stay visible.
                Text(
                    text = "星视界号: ${user.id}",
                    modifier = Modifier.weight(1f, fill = false),
                    color = Color.White.copy(alpha = 0.9f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
                // 复制图标
                Box(
                    modifier = Modifier
                        .padding(start = 2.dp)
                        .size(24.dp)
                        .clickable(onClick = onCopyVisionId),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is 14dp, but its clickable box is 24dp, which gives it a larger tap
                    // target.
                    Icon(
                        imageVector = Icons.Filled.ContentCopy,
                        contentDescription = "复制",
                        modifier = Modifier.size(14.dp),
                        tint = Color.White
                    )
                }
                // 二维码按钮
                if (showQr) {
                    // The QR shortcut appears only when showQr is true.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clickable(onClick = onOpenProfileQr),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.QrCode,
                            contentDescription = "二维码",
                            modifier = Modifier.size(14.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }

        // 头像（白色圆形描边，叠在封面底部）
        Box(
            modifier = Modifier
                .padding(start = 16.dp)
                .offset(y = contentOffsetY)
                .then(
                    if (onAvatarClick != null) Modifier.clickable(onClick = onAvatarClick) else Modifier
                )
        ) {
            // The border is painted first and the padding then insets the image by the same 3dp,
            // so the image never covers the ring.
            Box(
                modifier = Modifier
                    .size(AvatarSize)
                    .border(AvatarBorderWidth, Color.White, CircleShape)
                    .padding(AvatarBorderWidth)
            ) {
                // The raw avatar key and the display URL are passed separately. The URL prefers
                // the signed value, then the raw avatar, then an empty string.
                CachedAvatarImage(
                    avatarKey = user.avatar,
                    avatarUrl = user.avatarSigned ?: user.avatar ?: "",
                    modifier = Modifier.clip(CircleShape),
                    size = (AvatarSize - AvatarBorderWidth * 2),
                    contentDescription = user.nickname ?: user.name
                )
            }
            // 头像右下角认证角标
            if (user.isVerified) {
                // BottomEnd places the green check over the avatar's lower-right corner inside the
                // same outer Box.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF4CAF50))
                        .padding(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "已认证",
                        modifier = Modifier.size(14.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Lays out the meta tags in one horizontal row, 6dp apart.
 */
@Composable
private fun ProfileMetaTagRow(
    tags: List<ProfileMetaTag>,
    onEdit: () -> Unit,
) {
    // An empty list emits nothing, so no 8dp top padding appears either.
    if (tags.isEmpty()) return
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tags.forEach { tag ->
            ProfileMetaChip(tag = tag, onEdit = onEdit)
        }
    }
}

/**
 * A single tag chip. It is clickable only when the tag is flagged to open editing.
 */
@Composable
private fun ProfileMetaChip(
    tag: ProfileMetaTag,
    onEdit: () -> Unit,
) {
    // Modifier order matters: clip, then background, then clickable, then padding. The fill and
    // ripple therefore cover the padded chip, inside rounded corners.
    Text(
        text = tag.label,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(ProfileMetaTagBackground)
            .then(
                if (tag.opensEdit) {
                    Modifier.clickable(onClick = onEdit)
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 13.sp,
        color = textSecondary,
    )
}


/**
 * The counts share the remaining width through weight(1f), and the action button keeps its natural
 * width at the right.
 */
@Composable
private fun StatsRow(
  user: User,
  showEditButton: Boolean,
  showFollowButton: Boolean,
  isFollowing: Boolean,
  followLoading: Boolean,
  onEdit: () -> Unit,
  onFollow: () -> Unit,
  onFollowingClick: (() -> Unit)?,
  onFollowersClick: (() -> Unit)?
) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Stats
    Row(
      modifier = Modifier.weight(1f),
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // 互关 and 关注 both call onFollowingClick. 获赞 gets no handler, so it is not clickable.
      StatItem(value = user.mutualFollowCount, label = "互关", onClick = onFollowingClick)
      StatItem(value = user.followingCount, label = "关注", onClick = onFollowingClick)
      StatItem(value = user.followerCount, label = "粉丝", onClick = onFollowersClick)
      StatItem(value = user.likeCount, label = "获赞")
    }

    // Action button
    if (showEditButton) {
      // The edit button is 36dp tall, the same height as ProfileFollowButton.
      Box(
        modifier = Modifier
          .height(36.dp)
          .clip(RoundedCornerShape(8.dp))
          .background(ProfileMetaTagBackground)
          .clickable(
            onClick = onEdit
          )
          .padding(horizontal = 12.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
      ) {
        // The label uses onSurface, so it follows the theme over the fixed light grey fill.
        Text(
          text = "编辑主页",
          color = MaterialTheme.colorScheme.onSurface,
          fontSize = 16.sp,
          fontWeight = FontWeight.Bold
        )
      }
    } else if (showFollowButton) {
      ProfileFollowButton(
        isFollowing = isFollowing,
        followLoading = followLoading,
        onClick = onFollow,
      )
    }
  }
}

/**
 * Shows one count above its label.
 */
@Composable
private fun StatItem(
  value: Int,
  label: String,
  onClick: (() -> Unit)? = null,
  modifier: Modifier = Modifier
) {
  // A click handler is added only when onClick is non-null.
  val baseModifier = if (onClick != null) {
    modifier.clickable(onClick = onClick)
  } else {
    modifier
  }

  // The count and label are centred horizontally on each other.
  Column(
    modifier = baseModifier,
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top
  ) {
    // The count is shown as a plain integer with no shortening, so 12345 shows as "12345".
    Text(
      text = value.toString(),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = 20.sp,
      fontWeight = FontWeight.Bold
    )
    Text(
      text = label,
      color = TextSecondary,
      fontSize = 14.sp
    )
  }
}

@Composable
fun ProfileFollowButton(
    isFollowing: Boolean,
    followLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same shape is reused for the clip, the border and the background, so all three corners
    // match.
    val shape = RoundedCornerShape(8.dp)
    // Following state: transparent with an outline border. Not following: solid brandRed fill with
    // white content.
    val bg = if (isFollowing) Color.Transparent else brandRed
    val contentColor = if (isFollowing) MaterialTheme.colorScheme.onSurface else Color.White

    // The button has a fixed 36dp height and 14dp horizontal padding, so its width follows its
    // content.
    Box(
        modifier = modifier
            .height(36.dp)
            .clip(shape)
            .then(
                if (isFollowing) {
                    Modifier.border(1.dp, MaterialTheme.colorScheme.outline, shape)
                } else {
                    Modifier.background(bg, shape)
                }
            )
            .clickable(enabled = !followLoading, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner uses contentColor, so it is white on red or onSurface on the outlined
        // button.
        if (followLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                strokeWidth = 2.dp,
                color = contentColor
            )
        } else {
            // The label switches between "已关注" and "关注" based on isFollowing.
            Text(
                text = if (isFollowing) "已关注" else "关注",
                style = MaterialTheme.typography.labelLarge,
                color = contentColor,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * A full-screen dimmed overlay showing the badge at 160dp.
 */
@Composable
private fun MemberBadgeDialog(
    badgeResId: Int,
    onDismiss: () -> Unit
) {
    // With usePlatformDefaultWidth set to false, the dialog window is not limited to the platform
    // width, so fillMaxSize below can cover the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Tapping anywhere on the dimmed backdrop dismisses the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.TopStart
        ) {
            // The image is centred by align, which overrides the Box's TopStart alignment. Tapping
            // the badge also dismisses.
            Image(
                painter = painterResource(badgeResId),
                contentDescription = "会员等级徽章",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(160.dp)
                    .clickable(onClick = onDismiss),
                contentScale = ContentScale.Fit
            )
        }
    }
}
