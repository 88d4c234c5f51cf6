/*
 * Builds the product list tab: a search field, a horizontally scrolling row of platform chips plus
 * a cloud chip, and a two-column grid of product cards, with a menu drawer overlaid on top. All
 * data comes from one state object collected from the view model's uiState. User actions go back
 * either as direct view model calls (submitSearch, clearSearch, refresh, loadMore, clearError) or
 * through small remembered helper objects built from the view model. The grid area chooses one of
 * four displays from list emptiness, refreshing and error. An error goes to a snackbar when items
 * are already shown and to an inline retry view when the list is empty. Whether the menu is
 * visible lives in local state, not in the view model.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

// 筛选条上的电商平台，顺序即显示顺序
private val filterPlatformSources = listOf(1, 2, 3, 4, 5)

/**
 * 好物列表（底部 Tab）：搜索、平台/云选筛选、两列商品网格，右上角菜单打开各子页面。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeedProductListScreen(
    viewModel: SeedProductListViewModel,
    onApply: () -> Unit,
    onMyApplications: () -> Unit,
    onMyOrders: () -> Unit,
    onPointsWallet: () -> Unit,
    onShakeLotto: () -> Unit,
    onHelpDoc: () -> Unit,
    onProductClick: (SeedProduct) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every new uiState emission recomposes the screen, and all branches below read from this one
    // snapshot.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Held with remember rather than rememberSaveable, so the menu starts closed again if the
    // activity is recreated. It is handed to drawerButton, and the drawer's onDismiss resets it to
    // false.
    val drawerVisible = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // 点空白处、提交搜索、点商品前都先收起键盘
    val dismissKeyboard: () -> Unit = remember(focusManager, keyboardController) {
        {
            // Clearing focus takes the cursor out of the search field, and the safe call skips
            // hiding when no keyboard controller is available. The lambda is remembered on both
            // locals so its identity stays stable. That matters because it is the key for
            // pointerInput and for the grid item remember below.
            focusManager.clearFocus()
            keyboardController?.hide()
        }
    }
    // Each helper is built once per view model instance, so the same object is passed on every
    // recomposition instead of a fresh lambda.
    val onSearchInput = remember(viewModel) { SearchInputUpdater(viewModel) }
    val onPlatformToggle = remember(viewModel) { PlatformFilterToggler(viewModel) }
    val onCloudToggle = remember(viewModel) { CloudFilterToggler(viewModel) }
    // Keyed on the MutableState holder, which remember keeps stable, so the button is built once
    // and reads the flag through the holder rather than through a captured Boolean.
    val drawerButton = remember(drawerVisible) {
        TopAppBarDrawerButton(drawerVisible, SeedProductListScreenSlots.menuButtonText)
    }

    // 列表有内容时错误用 snackbar 提示；列表为空时错误留在页面上，配重试按钮
    LaunchedEffect(state.error, state.list.isEmpty()) {
        val error = state.error
        // The effect restarts whenever the error or the list's emptiness changes. With items on
        // screen the error goes to the snackbar. With an empty list it stays in state so the
        // inline branch below can show it with a retry button. Example: 20 items are loaded and a
        // later load fails, so the snackbar appears and the grid stays.
        if (error != null && state.list.isNotEmpty()) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so clearError
            // runs only afterwards. If a key changes first, the coroutine is cancelled and
            // clearError is skipped for that error.
            snackbarHostState.showSnackbar(error)
            viewModel.clearError()
        }
    }

    // The Box lets the menu drawer, drawn after the Scaffold, sit on top of the whole screen,
    // including the top bar.
    Box(modifier = modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = SeedProductListScreenSlots.titleText,
                    actions = {
                        TopBarActions(onShakeLottoClick = onShakeLotto)
                        drawerButton(this)
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { inner ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .pointerInput(dismissKeyboard, DismissKeyboardOnTap(dismissKeyboard)),
            ) {
                // Typing only passes the text to onSearchInput. The keyboard's Search action is
                // what dismisses the keyboard and calls submitSearch.
                OutlinedTextField(
                    value = state.searchInput,
                    onValueChange = onSearchInput,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    placeholder = { Text("搜索好物", color = textSecondary) },
                    leadingIcon = SeedProductListScreenSlots.searchIcon,
                    trailingIcon = if (state.searchInput.isNotEmpty()) {
                        {
                            // Shown only while the field has text. With an empty field the slot is
                            // null, so no trailing space is reserved.
                            IconButton(
                                onClick = { viewModel.clearSearch() },
                                content = SeedProductListScreenSlots.clearSearchIcon,
                            )
                        }
                    } else {
                        null
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(20.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        dismissKeyboard()
                        viewModel.submitSearch()
                    }),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A platform chip shows as selected only when the cloud filter is off and its
                    // source equals the applied source, so the cloud chip and a platform chip
                    // never show as selected together. Example: appliedPlatformSource 3 with
                    // cloudSelected false highlights the third chip; turning cloud on removes that
                    // highlight without changing the source.
                    filterPlatformSources.forEach { source ->
                        FilterChip(
                            selected = !state.cloudSelected && state.appliedPlatformSource == source,
                            onClick = { onPlatformToggle(source) },
                            label = { Text(platformStyle(source).name) },
                        )
                    }
                    // The cloud chip's label comes from the same platformStyle lookup, using
                    // CLOUD_PLATFORM_SOURCE instead of an entry in filterPlatformSources.
                    FilterChip(
                        selected = state.cloudSelected,
                        onClick = onCloudToggle,
                        label = { Text(platformStyle(CLOUD_PLATFORM_SOURCE).name) },
                    )
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    // Order matters here. For an empty list, a running refresh wins over a stored
                    // error, then comes the error view, then the empty message. A non-empty list
                    // always shows the grid, even while refreshing or with an error set.
                    when {
                        state.list.isEmpty() && state.refreshing -> {
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center),
                                color = brandRed,
                            )
                        }
                        state.list.isEmpty() && state.error != null -> {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The branch condition guarantees a non-null error, but the
                                // repeated property read is not smart-cast, so the elvis only
                                // satisfies the type.
                                Text(state.error ?: "", color = Color.Gray)
                                TextButton(
                                    onClick = { viewModel.refresh() },
                                    content = SeedProductListScreenSlots.retryText,
                                )
                            }
                        }
                        state.list.isEmpty() -> {
                            Text(
                                "暂无商品",
                                modifier = Modifier.align(Alignment.Center),
                                color = Color.Gray,
                            )
                        }
                        else -> {
                            val products = state.list
                            // Rebuilt only when the list instance, the keyboard lambda or the
                            // click callback changes, so scrolling reuses one item renderer. A new
                            // list object from the view model replaces it.
                            val itemContent = remember(products, dismissKeyboard, onProductClick) {
                                ProductGridItemContent(products, dismissKeyboard, onProductClick)
                            }
                            // Two fixed columns with 10dp gaps. The loading footer below spans
                            // both columns through maxLineSpan.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(count = products.size) { index ->
                                    itemContent(this, index)
                                    // 显示到最后一项时加载下一页；按列表长度只触发一次
                                    if (index == products.size - 1 && state.hasMore) {
                                        // Keyed on the list size, so when a page is appended and
                                        // the size grows, the new last item launches a fresh
                                        // effect. Example: with 20 items, index 19 requests the
                                        // next page; once 40 items arrive, index 39 requests the
                                        // one after. Nothing is requested once hasMore is false.
                                        LaunchedEffect(products.size) {
                                            viewModel.loadMore()
                                        }
                                    }
                                }
                                // The loading footer is an extra grid item after the products and
                                // is present only while loadMoreLoading is true.
                                if (state.loadMoreLoading) {
                                    item(
                                        span = { GridItemSpan(maxLineSpan) },
                                        content = SeedProductListScreenSlots.loadingMoreItem,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Composed after the Scaffold inside the Box, so it draws above it. Setting the flag to
        // false removes the drawer from composition.
        if (drawerVisible.value) {
            SeedProductMenuDrawer(
                onDismiss = { drawerVisible.value = false },
                onApply = onApply,
                onMyApplications = onMyApplications,
                onMyOrders = onMyOrders,
                onPointsWallet = onPointsWallet,
                onShakeLotto = onShakeLotto,
                onHelpDoc = onHelpDoc,
            )
        }
    }
}

/**
 * 商品卡片：主图、标题、价格与平台标签。
 */
@Composable
fun SeedProductCard(
    product: SeedProduct,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card is one click target.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // The signed picture URL is preferred, with the plain pic as the fallback. The light gray
        // background fills the square while the image is loading or if no image loads. Crop fills
        // the 1:1 box and trims non-square images.
        AsyncImage(
            model = product.picSigned ?: product.pic,
            contentDescription = product.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(Color(0xFFF0F0F0)),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Titles wrap to at most two lines and end with an ellipsis.
            Text(
                product.title,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The price text and the platform tag share one row, centred vertically with 6dp
                // between them.
                Text(
                    formatSeedProductPrice(product.price),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = brandRed,
                )
                PlatformTag(product.platformSource)
            }
        }
    }
}
