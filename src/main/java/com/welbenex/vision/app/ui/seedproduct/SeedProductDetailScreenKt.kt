/*
 * Shows the detail page for one seed product chosen by productId, loading it through the view
 * model and showing a spinner, an error card with retry, or the product content.
 * SeedProductDetailScreen keeps three pieces of local dialog state and passes a buy callback into
 * the private SeedProductDetailContent, which puts a scrolling body above a fixed bottom button.
 * The order flow runs in sequence: the top-bar submit action or the buy button opens a
 * confirmation dialog, and confirming closes it and opens either a success dialog or a tip dialog
 * holding the error text. Confirming only flips local flags; which dialog follows depends on
 * whether state.data is non-null at that moment.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Screen entry point; the caller supplies the navigation object and view model, and back
 * navigation goes through router.pop().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeedProductDetailScreen(
    productId: Int,
    router: Router,
    viewModel: ById
) {
    // Keyed on productId, so the load runs on first composition and again whenever a different id
    // is passed, but not on ordinary recompositions.
    LaunchedEffect(productId) {
        viewModel.loadDetail(productId)
    }

    // Read once per composition; the branches below and the dialog handlers all use this value's
    // isLoading, error and data fields.
    val state = viewModel.state

    // These flags live in remember, so they survive recomposition but reset if the screen leaves
    // composition; they drive the three AlertDialogs after the Scaffold.
    var showSubmitDialog by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // Null means no tip dialog; any non-null string opens one showing that text.
    var tipMessage by remember { mutableStateOf<String?>(null) }

    // Slot lambdas are built here and handed to the top bar and dialogs; the ones typed with
    // RowScope fit TextButton content, the plain ones fit title and text slots.
    val submitOrderText2: @Composable RowScope.() -> Unit = {
        Text("提交订单", color = brandRed)
    }

    val submitOrderTitle = @Composable {
        Text("提交订单")
    }

    val cancelButtonText2: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text("确定", color = brandRed)
    }

    val tipTitleText = @Composable {
        Text("提示")
    }

    val confirmDialogButtonText: @Composable RowScope.() -> Unit = {
        Text("确定", color = brandRed)
    }

    val tipDialogTitleText = @Composable {
        Text("提示")
    }

    val submitSuccessText = @Composable {
        Text("提交成功")
    }

    val productDetailTitle = @Composable {
        Text("商品详情")
    }

    val backIcon = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }

    val shareIcon = @Composable {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享"
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = productDetailTitle,
                navigationIcon = {
                    IconButton(onClick = { router.pop() }) {
                        backIcon()
                    }
                },
                actions = {
                    TextButton(
                        onClick = { showSubmitDialog = true },
                        content = submitOrderText2
                    )
                    IconButton(onClick = {

                    }) {
                        shareIcon()
                    }
                }
            )
        }
    ) { innerPadding ->
        when {
            // Branch order matters: loading wins over error, and error wins over data, so data is
            // not shown while isLoading is true or error is set. If none of the three holds, the
            // body stays empty.
            state.isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            state.error != null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.Center
                ) {
                    // The card's action retries by calling loadDetail again with the same id; this
                    // runs from a click, so it does not depend on productId changing the way the
                    // LaunchedEffect does.
                    XCard(
                        onActionClick = { viewModel.loadDetail(productId) },
                        desc = state.error
                    )
                }
            }
            // Buying from the content opens the same confirmation dialog as the top-bar submit
            // action.
            state.data != null -> {
                SeedProductDetailContent(
                    product = state.data,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    onBuyClick = {
                        showSubmitDialog = true
                    }
                )
            }
        }
    }

    // Order confirmation
    if (showSubmitDialog) {
        // The body shows the product title, or an empty line when data is absent. Confirming
        // closes this dialog first, then opens the success dialog when data exists, otherwise
        // copies state.error into tipMessage; if error is also null, for example while loading, no
        // follow-up dialog appears.
        AlertDialog(
            onDismissRequest = { showSubmitDialog = false },
            title = submitOrderTitle,
            text = { Text(state.data?.title ?: "") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSubmitDialog = false
                        if (state.data != null) showSuccessDialog = true else tipMessage = state.error
                    },
                    content = confirmButtonText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showSubmitDialog = false },
                    content = cancelButtonText2
                )
            }
        )
    }

    // Reuses confirmButtonText for its single button; both dismissing and confirming only clear
    // the flag.
    if (showSuccessDialog) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog = false },
            title = tipTitleText,
            text = submitSuccessText,
            confirmButton = {
                TextButton(
                    onClick = { showSuccessDialog = false },
                    content = confirmButtonText
                )
            }
        )
    }

    // let captures the current message so the text slot gets a non-null String; clearing
    // tipMessage removes the dialog on the next composition.
    tipMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { tipMessage = null },
            title = tipDialogTitleText,
            text = { Text(message) },
            confirmButton = {
                TextButton(
                    onClick = { tipMessage = null },
                    content = confirmDialogButtonText
                )
            }
        )
    }
}

/**
 * Lays out one loaded product: a scrolling column of image, title, description and DetailImage,
 * above a buy button pinned at the bottom.
 */
@Composable
private fun SeedProductDetailContent(
    product: Page,
    modifier: Modifier = Modifier,
    onBuyClick: () -> Unit = {}
) {
    val buyButtonText: @Composable RowScope.() -> Unit = {
        Text("前往购买")
    }

    // The outer column fills the space given by the caller's modifier, which already carries the
    // Scaffold's inner padding.
    Column (
        modifier = modifier.fillMaxSize()
    ) {
        // weight(1f) gives this column all the height left after the button is measured, so only
        // this part scrolls and the button stays visible. Padding comes after verticalScroll, so
        // it sits inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // A null image URL becomes an empty string, as do null title and desc in the two Text
            // calls below, so each element keeps its place in the layout.
            XAsyncImage(
                url = product.img ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = product.title ?: "",
                style = MaterialTheme.typography.headlineSmall
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = product.desc ?: "",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.DarkGray,
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Placed last inside the scrolling column, so whatever it draws adds to the scrolled
            // height rather than pushing the button away.
            DetailImage(product)

        }

        // Sits outside the scrolling column and calls onBuyClick, which the screen wires to
        // opening the confirmation dialog.
        Button(
            onClick = onBuyClick,
            modifier = Modifier
                .fillMaxWidth(),
            content = buyButtonText
        )
    }
}
