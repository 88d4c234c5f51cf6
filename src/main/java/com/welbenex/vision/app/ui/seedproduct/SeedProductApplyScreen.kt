/*
 * Form for submitting a product: a required link or share code and an optional recommendation
 * reason, both held in SeedProductApplyViewModel's state. Edits flow to the view model through its
 * update methods, and the submit button is enabled by its canSubmit flag. After submitting,
 * submitError comes back as a snackbar and submitSuccess as a dialog; each is cleared through the
 * view model once the user has seen it.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 提交好物：填写商品链接或口令（必填）与推荐理由（选填），审核通过后上架。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeedProductApplyScreen(
    viewModel: SeedProductApplyViewModel,
    onBack: () -> Unit,
    onViewApplications: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The by delegate reads the flow's current value on each access, so the composable recomposes
    // on every state change.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The error is cleared only after the snackbar is dismissed, so an identical later error
    // changes the key again and is shown.
    LaunchedEffect(state.submitError) {
        state.submitError?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // The dialog stays up while submitSuccess is true. Every button and an outside dismiss clear
    // the flag, and the confirm button clears it before navigating, so the dialog does not
    // reappear on return.
    if (state.submitSuccess) {
        AlertDialog(
            onDismissRequest = { viewModel.clearSubmitSuccess() },
            title = { Text("提交成功") },
            text = { Text("审核通过后商品会上架，可在「我的提交」查看进度。") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.clearSubmitSuccess()
                    onViewApplications()
                }) {
                    Text("查看我的提交", color = brandRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.clearSubmitSuccess() }) { Text("确定") }
            },
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("提交好物") },
                navigationIcon = { BackIconContent(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .pointerInput(focusManager, ClearFocusOnTap(focusManager, keyboardController))
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("商品链接或口令（必填）", fontWeight = FontWeight.Medium)
            // Both fields are disabled while submitting, so the content cannot change under an
            // in-flight request.
            OutlinedTextField(
                value = state.originalContent,
                onValueChange = viewModel::updateOriginalContent,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("粘贴商品链接或口令", color = textSecondary) },
                minLines = 3,
                enabled = !state.submitting,
            )
            Text("推荐理由（选填）", fontWeight = FontWeight.Medium)
            OutlinedTextField(
                value = state.recommendReason,
                onValueChange = viewModel::updateRecommendReason,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("说说你为什么推荐它", color = textSecondary) },
                minLines = 5,
                enabled = !state.submitting,
                supportingText = { Text("${state.recommendReason.length}/2000", color = Color.Gray) },
            )
            // Focus is cleared before submit so the text fields lose focus and the keyboard can
            // close as the request starts.
            Button(
                onClick = {
                    focusManager.clearFocus()
                    viewModel.submit()
                },
                enabled = state.canSubmit,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                shape = RoundedCornerShape(24.dp),
            ) {
                // While submitting, a white spinner replaces the label inside the same button,
                // keeping its size and position.
                if (state.submitting) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
                } else {
                    Text("提交")
                }
            }
            // This opens the same list of submissions as the success dialog's confirm button, but
            // does not touch the view model state.
            TextButton(onClick = onViewApplications, modifier = Modifier.fillMaxWidth()) {
                Text("我的提交", color = brandRed)
            }
        }
    }
}
