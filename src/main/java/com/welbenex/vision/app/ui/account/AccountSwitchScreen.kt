/*
 * Shows the saved accounts as a lazy list, one row per account followed by an "add account" row,
 * all driven by the view model's collected UI state. One-shot signals in that state, a finished
 * switch and an error message, are handled in LaunchedEffects that hand the signal back to the
 * view model before acting on it. The top-bar button flips the managing flag, whose label and row
 * behaviour follow it. A non-null pending logout puts a confirm dialog over the screen, and its
 * confirm button stays disabled while a logout is running. AccountRow and AddAccountRow draw the
 * rows, and both use a 44dp leading slot so names line up.
 */
package com.welbenex.vision.app.ui.account

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.SavedAccount
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 账号切换页：已保存账号列表（当前账号置顶）、添加账号，「管理」态下可退出非当前账号。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSwitchScreen(
    viewModel: AccountSwitchViewModel,
    onBack: () -> Unit,
    onLoggedIn: () -> Unit,
    onAddAccount: () -> Unit,
) {
    val context = LocalContext.current
    // The State holder itself, not only its current value, is passed to AccountItemContent below,
    // so the item content can read state through it.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state by stateDelegate

    // Same consume-then-navigate order as AccountSwitchSheet.
    LaunchedEffect(state.switched) {
        // The effect also reruns when switched drops back to false after being consumed; the guard
        // makes that run a no-op, so onLoggedIn fires once per switch.
        if (state.switched) {
            viewModel.consumeSwitched()
            onLoggedIn()
        }
    }

    // Each new non-null message shows one short toast and is then handed back through
    // consumeError; when the key changes to null the effect runs but does nothing.
    LaunchedEffect(state.errorMessage) {
        val message = state.errorMessage
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.consumeError()
        }
    }

    // The click handlers are remembered per view model, so the same handler instance is passed on
    // every recomposition until the view model changes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("切换账号") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = AccountSwitchScreenSlots.backIcon)
                },
                actions = {
                    TextButton(onClick = remember(viewModel) { ToggleManagingAction(viewModel) }) {
                        Text(if (state.managing) "完成" else "管理", color = textSecondary)
                    }
                }
            )
        }
    ) { innerPadding ->
        val accounts = state.accounts
        // Rebuilt on each recomposition with the current accounts list, so rows always index into
        // the same list the LazyColumn counts.
        val itemContent = AccountItemContent(accounts, viewModel, stateDelegate)
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Keys are userIds, so every saved account must have a distinct userId; a repeated key
            // makes the lazy list throw.
            items(
                count = accounts.size,
                key = { index -> accounts[index].userId },
                contentType = ContentTypeAt(DefaultItemKey, accounts),
            ) { index ->
                itemContent(this, index)
                // A divider follows every account row, the last one included, so one also
                // separates the accounts from the add row.
                HorizontalDivider()
            }
            // Appended after the accounts with no key; it is the only item when the list is empty.
            item {
                AddAccountRow(onClick = onAddAccount)
            }
        }
    }

    // 退出非当前账号前二次确认
    if (state.pendingLogout != null) {
        // Dismissing outside the dialog and pressing cancel use the same handler type, so both
        // leave the pending logout the same way.
        AlertDialog(
            onDismissRequest = remember(viewModel) { DismissLogoutAction(viewModel) },
            text = AccountSwitchScreenSlots.confirmDialogText,
            confirmButton = {
                TextButton(
                    onClick = remember(viewModel) { ConfirmLogoutAction(viewModel) },
                    enabled = !state.loggingOut,
                    content = AccountSwitchScreenSlots.logoutText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = remember(viewModel) { DismissLogoutAction(viewModel) },
                    content = AccountSwitchScreenSlots.cancelText,
                )
            },
        )
    }
}

/**
 * 单个账号行：点击切换到该账号，长按请求退出；管理态下非当前账号显示退出按钮。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AccountRow(
    account: SavedAccount,
    isCurrent: Boolean,
    managing: Boolean,
    canSwitch: Boolean,
    onSwitch: () -> Unit,
    onLogout: () -> Unit,
) {
    // When canSwitch is false, tap and long press are both disabled, and the managing-mode button
    // is then the only way to request a logout for that row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                enabled = canSwitch,
                onClick = onSwitch,
                onLongClick = onLogout,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The signed avatar URL is used when present; only a null value falls back to the plain
        // avatar field.
        AsyncImage(
            model = account.avatarSigned ?: account.avatar,
            contentDescription = account.nickname,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = account.nickname, style = MaterialTheme.typography.bodyLarge)
            // The follower count is shown unformatted, as the raw value after the label.
            Text(
                text = "粉丝 ${account.followerCount}",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
            )
        }
        // The current account always shows the check mark and never the logout button, even in
        // managing mode.
        if (isCurrent) {
            Icon(Icons.Filled.CheckCircle, contentDescription = "当前账号", tint = brandRed)
        } else if (managing) {
            IconButton(onClick = onLogout, content = AccountSwitchScreenSlots.logoutIcon)
        }
    }
}

/** 列表末尾的「添加账号」行。 */
@Composable
internal fun AddAccountRow(onClick: () -> Unit) {
    // The 44dp box matches the avatar size in AccountRow, so the "add" label lines up with the
    // nicknames above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Add, contentDescription = null, tint = textSecondary)
        }
        Text(text = "添加账号", style = MaterialTheme.typography.bodyLarge)
    }
}
