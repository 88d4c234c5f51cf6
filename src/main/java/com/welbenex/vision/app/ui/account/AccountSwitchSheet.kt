/*
 * Shows the saved accounts in a full-height bottom sheet, lets the user switch to one of them and
 * offers a row for adding another. State comes from AccountSwitchViewModel's uiState, which the
 * sheet reloads once when it opens. A completed switch or an error message is passed back to the
 * view model once acted on, then reported through onSwitched or a short toast.
 */
package com.welbenex.vision.app.ui.account

import android.app.Application
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * 账户切换 + 添加账户底部抽屉。
 */
@Composable
fun AccountSwitchSheet(
    onDismiss: () -> Unit,
    onSwitched: () -> Unit,
    onAddAccount: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory builds the view model from the application context rather than the composable's
    // context, and viewModel returns the same instance to later recompositions.
    val vm: AccountSwitchViewModel = viewModel(
        factory = viewModelFactory {
            initializer { AccountSwitchViewModel(context.applicationContext as Application) }
        },
    )
    val state by vm.uiState.collectAsState()
    // Skipping the partial state makes the sheet open straight to full expansion.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The Unit key runs this load only on the first composition, not on every recomposition.
    LaunchedEffect(Unit) { vm.refresh() }

    // Runs whenever switched changes; only a true value calls consumeSwitched and then notifies
    // the caller.
    LaunchedEffect(state.switched) {
        if (state.switched) {
            vm.consumeSwitched()
            onSwitched()
        }
    }

    // Keyed on the message text, so the same message shown twice in a row fires only if the value
    // changes in between.
    LaunchedEffect(state.errorMessage) {
        val message = state.errorMessage
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            vm.consumeError()
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        modifier = modifier,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Capped at 480dp; longer lists scroll inside the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 480.dp)
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A row counts as current only when currentUserId is non-null and matches; every row
            // stops taking clicks while a switch is running.
            state.accounts.forEach { entry ->
                AccountRow(
                    entry,
                    state.currentUserId != null && entry.userId == state.currentUserId,
                    false,
                    !state.switching,
                    { vm.switchTo(entry.userId) },
                    { /* 长按无操作 */ },
                )
            }
            // The add row always follows the account list.
            AddAccountRow(onClick = onAddAccount)
            Spacer(Modifier.height(12.dp))
        }
    }
}
