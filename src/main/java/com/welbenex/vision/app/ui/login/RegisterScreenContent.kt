/*
 * Draws the registration form from a RegisterUiState held in a Compose State. Each field edit and
 * each form action goes to RegisterViewModel, and navigation goes to caller callbacks. When the
 * view model publishes a new state, the form recomposes with it. The caller supplies the
 * FocusManager and the code field's FocusRequester, so it shares focus control with this form.
 * Five small Function1 classes act as the text and checkbox listeners; each forwards its value to
 * one view model updater.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.dividerGray
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 注册界面内容：手机号、验证码、昵称、密码、PID 表单，协议勾选与注册按钮。
 * 点击表单外空白处会清除焦点。
 */
@Composable
internal fun RegisterScreenContent(
    innerPadding: PaddingValues,
    stateDelegate: State<RegisterUiState>,
    viewModel: RegisterViewModel,
    focusManager: FocusManager,
    codeFocusRequester: FocusRequester,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onNavigateToLogin: () -> Unit,
) {
    // Because state is a delegated local, each read of state fetches stateDelegate.value again,
    // and those reads subscribe this composable to later state changes.
    val state by stateDelegate

    // The tap detector sits inside innerPadding but outside the 32dp side and 24dp top padding, so
    // taps in those margins also clear focus. It is keyed on Unit, so it is not restarted on
    // recomposition and keeps the focusManager captured when it was first composed.
    val contentModifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)
        .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
        .padding(horizontal = 32.dp)
        .padding(top = 24.dp)

    Column(
        modifier = contentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
            // 手机号（失焦时校验）
            val onPhoneChange = remember(viewModel) { RegisterScreenPhoneChange(viewModel) }
            // Losing focus triggers onPhoneBlur, which drives isCheckingPhone,
            // phoneError and phoneExists. Leaving the field by any route, including
            // the IME Done action that moves focus to the code field, starts the check.
            OutlinedTextField(
                value = state.phone,
                onValueChange = onPhoneChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { if (!it.hasFocus) viewModel.onPhoneBlur() },
                label = { Text("手机号") },
                trailingIcon = {
                    if (state.isCheckingPhone) {
                        // The spinner shows only while isCheckingPhone is true, and the trailing
                        // slot stays empty otherwise; the 20dp size with a 2dp stroke keeps it
                        // inside the text field's icon area.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { codeFocusRequester.requestFocus() }),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = brandRed,
                    focusedBorderColor = dividerGray,
                    unfocusedBorderColor = dividerGray,
                    focusedLabelColor = textSecondary,
                    unfocusedLabelColor = textSecondary,
                ),
            )
            // Smart casts do not work on a property read through a delegated value, so the text
            // below uses !! after this null check.
            if (state.phoneError != null) {
                Text(
                    text = state.phoneError!!,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The same 16dp gap separates every input row; the larger gaps come before the error
            // text and around the button.
            Spacer(modifier = Modifier.height(16.dp))

            // 验证码 + 发送
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The listener is remembered with viewModel as its key, so one instance is reused
                // across recompositions and a new one is built only when a different view model is
                // passed in.
                val onCodeChange = remember(viewModel) { RegisterScreenCodeChange(viewModel) }
                OutlinedTextField(
                    value = state.code,
                    onValueChange = onCodeChange,
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(codeFocusRequester),
                    label = { Text("验证码") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = brandRed,
                        focusedBorderColor = dividerGray,
                        unfocusedBorderColor = dividerGray,
                        focusedLabelColor = textSecondary,
                        unfocusedLabelColor = textSecondary,
                    ),
                )
                // phoneExists is compared with false, so both null and true block sending. For
                // example, phoneExists false, no check or send running and a countdown of 0 allow
                // a send; a countdown of 45 blocks it, and the button reads "45s".
                val canSend = state.phoneExists == false &&
                    !state.isCheckingPhone &&
                    !state.isSendingCode &&
                    state.countdownSeconds == 0
                // 不可发送时把焦点移到验证码输入框
                val onSendCodeOrNoop: () -> Unit = {
                    if (canSend) {
                        // This runs only when every condition in canSend holds; the countdown and
                        // the sending flag that later block a repeat tap come from the view model
                        // state.
                        viewModel.sendVerificationCode()
                    } else {
                        // Moving focus into the code field also blurs the phone field if it had
                        // focus. That fires onPhoneBlur, which can start the check that canSend
                        // waits for.
                        codeFocusRequester.requestFocus()
                    }
                }
                // The button stays clickable in every state; only the label colour changes,
                // brandRed when sendable and textSecondary otherwise.
                TextButton(onClick = onSendCodeOrNoop) {
                    Text(
                        text = if (state.countdownSeconds > 0) "${state.countdownSeconds}s" else "发送验证码",
                        color = if (canSend) brandRed else textSecondary,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            // 昵称
            val onNicknameChange = remember(viewModel) { RegisterScreenNicknameChange(viewModel) }
            // The nickname field sets no keyboard type or IME action, so its input is limited only
            // by singleLine.
            OutlinedTextField(
                value = state.nickname,
                onValueChange = onNicknameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("昵称") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = brandRed,
                    focusedBorderColor = dividerGray,
                    unfocusedBorderColor = dividerGray,
                    focusedLabelColor = textSecondary,
                    unfocusedLabelColor = textSecondary,
                ),
            )
            Spacer(modifier = Modifier.height(16.dp))

            // 密码
            val onPasswordChange = remember(viewModel) { RegisterScreenPasswordChange(viewModel) }
            // The password field reads passwordVisible from state on every recomposition, so the
            // mask and the toggle label always match the view model flag.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("密码") },
                trailingIcon = {
                    TextButton(onClick = { viewModel.togglePasswordVisible() }) {
                        // The label names the action a tap performs: "隐藏" while the password is
                        // visible and "显示" while it is masked.
                        Text(
                            text = if (state.passwordVisible) "隐藏" else "显示",
                            color = textSecondary,
                        )
                    }
                },
                visualTransformation = if (state.passwordVisible) {
                    // No transformation, so the stored password is drawn as typed.
                    VisualTransformation.None
                } else {
                    // A new masking transformation is built on each recomposition where
                    // passwordVisible is false.
                    PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = brandRed,
                    focusedBorderColor = dividerGray,
                    unfocusedBorderColor = dividerGray,
                    focusedLabelColor = textSecondary,
                    unfocusedLabelColor = textSecondary,
                ),
            )
            // The PID field below is disabled while isPidLocked is true, and its change handler
            // also drops edits while locked. Its disabled colours keep the text in onSurface and
            // the border and label unchanged, so a locked PID reads like a normal value.
            Spacer(modifier = Modifier.height(16.dp))

            // PID（锁定时禁止编辑）
            OutlinedTextField(
                value = state.pid,
                onValueChange = { v -> if (!state.isPidLocked) viewModel.updatePid(v) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isPidLocked,
                label = { Text("PID") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    disabledTextColor = MaterialTheme.colorScheme.onSurface,
                    cursorColor = brandRed,
                    focusedBorderColor = dividerGray,
                    unfocusedBorderColor = dividerGray,
                    disabledBorderColor = dividerGray,
                    focusedLabelColor = textSecondary,
                    unfocusedLabelColor = textSecondary,
                    disabledLabelColor = textSecondary,
                ),
            )
            Spacer(modifier = Modifier.height(32.dp))

            // 错误
            if (state.errorMessage != null) {
                // The form-level error and its trailing 16dp spacer appear together, so the layout
                // below shifts only while errorMessage is set.
                Text(
                    text = state.errorMessage!!,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // The listener is remembered with the same viewModel key as the text listeners.
            val onAgreementCheck = remember(viewModel) { RegisterScreenAgreementChange(viewModel) }
            // The two link callbacks pass straight through; this composable only stores the
            // checked state and does not act on the links.
            AgreementCheckRow(
                checked = state.agreementAccepted,
                onCheckedChange = onAgreementCheck,
                onOpenUserAgreement = onOpenUserAgreement,
                onOpenPrivacyPolicy = onOpenPrivacyPolicy,
            )
            Spacer(modifier = Modifier.height(16.dp))

            // 注册
            val registerEnabled = state.agreementAccepted && !state.isLoading
            // 先清除焦点，再提交注册
            val submitRegister: () -> Unit = {
                focusManager.clearFocus()
                viewModel.register()
            }
            // The button is enabled only when agreementAccepted is true and isLoading is false;
            // field contents are not checked here. Clearing focus first blurs a focused phone
            // field, which fires onPhoneBlur before register() is called.
            Button(
                onClick = submitRegister,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = registerEnabled,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = brandRed,
                ),
            ) {
                // While isLoading is true the button is disabled and shows "注册中...", so a second
                // tap cannot start another registration.
                Text(if (state.isLoading) "注册中..." else "注册")
            }
            Spacer(modifier = Modifier.height(24.dp))

            // The tap detector covers the whole text, so tapping the grey prefix navigates to
            // login just as the red span does.
            Text(
                text = buildAnnotatedString {
                    append("已有账号? ")
                    withStyle(SpanStyle(color = brandRed)) {
                        append("去登录")
                    }
                },
                modifier = Modifier.pointerInput(Unit) {
                    // Keyed on Unit, this detector keeps the onNavigateToLogin passed at first
                    // composition.
                    detectTapGestures { onNavigateToLogin() }
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        }
}

/**
 * Implementing Function1 lets an instance be passed anywhere a (String) -> Unit is expected, so
 * onValueChange can take it directly.
 */
private class RegisterScreenPhoneChange(
    private val viewModel: RegisterViewModel,
) : Function1<String, Unit> {
    /**
     * Forwards each edit unchanged, so any filtering or length limit has to be done by
     * updatePhone.
     */
    override fun invoke(value: String) = viewModel.updatePhone(value)
}

private class RegisterScreenCodeChange(
    private val viewModel: RegisterViewModel,
) : Function1<String, Unit> {
    /**
     * Forwards each verification code edit unchanged to updateCode.
     */
    override fun invoke(value: String) = viewModel.updateCode(value)
}

private class RegisterScreenNicknameChange(
    private val viewModel: RegisterViewModel,
) : Function1<String, Unit> {
    /**
     * Forwards each nickname edit unchanged to updateNickname.
     */
    override fun invoke(value: String) = viewModel.updateNickname(value)
}

private class RegisterScreenPasswordChange(
    private val viewModel: RegisterViewModel,
) : Function1<String, Unit> {
    /**
     * Forwards each password edit unchanged to updatePassword.
     */
    override fun invoke(value: String) = viewModel.updatePassword(value)
}

private class RegisterScreenAgreementChange(
    private val viewModel: RegisterViewModel,
) : Function1<Boolean, Unit> {
    /**
     * Forwards the checkbox's new Boolean unchanged to updateAgreementAccepted.
     */
    override fun invoke(value: Boolean) = viewModel.updateAgreementAccepted(value)
}
