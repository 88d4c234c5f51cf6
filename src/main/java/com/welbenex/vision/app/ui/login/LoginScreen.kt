/*
 * Builds the login screen on top of two view models. The password form reads and writes the
 * LoginViewModel state passed in by the caller, while the code-registration form gets its own
 * RegisterViewModel through viewModel() and keeps its state there. LoginScreen picks between the
 * forms with a saveable quickLogin flag that only matters when showQuickLogin is true. Each form
 * watches its view model's one-shot success flag in a LaunchedEffect that navigates and then
 * clears the flag. Both forms share the agreement row, the error text helper and the field colors
 * defined at the end.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.dividerGray
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 登录页：手机号 + 密码登录；[showQuickLogin] 时另有验证码注册页签（未注册手机号收验证码后直接注册并登录）。
 * 从账号切换进入时显示返回按钮并隐藏验证码页签。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSucceeded: () -> Unit,
    onOpenRegister: () -> Unit,
    onRegisterSucceeded: () -> Unit = onLoginSucceeded,
    onOpenUserAgreement: () -> Unit = {},
    onOpenPrivacyPolicy: () -> Unit = {},
    showBack: Boolean = false,
    onBack: () -> Unit = {},
    showQuickLogin: Boolean = true,
) {
    // Collected as Compose state, so every StateFlow update from the view model recomposes this
    // screen; the same snapshot is handed down to the password form.
    val uiState by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    // rememberSaveable keeps the selected tab across configuration changes; false means the
    // password tab. When showQuickLogin is false this flag is ignored and the password form is
    // shown.
    var quickLogin by rememberSaveable { mutableStateOf(false) }

    // 登录成功后跳转；先跳转再消费，与注册页一致
    LaunchedEffect(uiState.loginSuccess) {
        // The effect relaunches on every value change, including the false written by
        // consumeLoginSuccess, so this check keeps that reset pass from navigating a second time.
        if (uiState.loginSuccess) {
            onLoginSucceeded()
            viewModel.consumeLoginSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("欢迎登录") },
                navigationIcon = {
                    if (showBack) {
                        // Composed only when showBack is true, so the default no-op onBack is
                        // unreachable unless the caller asks for the button.
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        val focusClearTap = remember(focusManager) { FocusClearTapHandler(focusManager) }
        // Modifier order matters here. The tap handler, built once per focus manager, covers the
        // whole area inside the scaffold padding. imePadding comes before verticalScroll, so the
        // scrollable region shrinks above the keyboard. The horizontal and vertical paddings come
        // last and therefore sit inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pointerInput(Unit, focusClearTap)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The tab row is shown only when quick login is offered; the active tab is drawn in
            // brandRed and the other in textSecondary.
            if (showQuickLogin) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    TextButton(onClick = { quickLogin = false }) {
                        Text("密码登录", color = if (quickLogin) textSecondary else brandRed)
                    }
                    TextButton(onClick = { quickLogin = true }) {
                        Text("验证码注册", color = if (quickLogin) brandRed else textSecondary)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            if (showQuickLogin && quickLogin) {
                // The registration form keeps its own view model. onNavigateToLogin only flips the
                // tab back to password login and leaves the fields of both view models untouched.
                QuickLoginForm(
                    focusManager = focusManager,
                    onRegisterSucceeded = onRegisterSucceeded,
                    onNavigateToLogin = { quickLogin = false },
                    onOpenUserAgreement = onOpenUserAgreement,
                    onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                )
            } else {
                // Shown whenever the code tab is off or unavailable; it receives the already
                // collected state instead of collecting it again.
                PasswordLoginForm(
                    uiState = uiState,
                    viewModel = viewModel,
                    focusManager = focusManager,
                    onOpenRegister = onOpenRegister,
                    onOpenUserAgreement = onOpenUserAgreement,
                    onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                )
            }
        }
    }
}

/**
 * Password form driven only by uiState. Each field writes straight into the view model, which
 * normalizes input and clears the error, and the button runs validation and the request through
 * login().
 */
@Composable
private fun PasswordLoginForm(
    uiState: LoginUiState,
    viewModel: LoginViewModel,
    focusManager: FocusManager,
    onOpenRegister: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
) {
    // The displayed value comes back from the view model, so non-digits are dropped and input
    // stops at 11 characters; typing "138-0000" shows "1380000".
    OutlinedTextField(
        value = uiState.phone,
        onValueChange = viewModel::updatePhone,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("手机号") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        colors = loginTextFieldColors(),
    )
    Spacer(modifier = Modifier.height(16.dp))
    // Visibility is a view model flag, so the icon and the masking below always agree; while the
    // password is visible the icon offers hiding, and the other way round.
    OutlinedTextField(
        value = uiState.password,
        onValueChange = viewModel::updatePassword,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("密码") },
        trailingIcon = {
            IconButton(onClick = viewModel::togglePasswordVisible) {
                Icon(
                    imageVector = if (uiState.passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = if (uiState.passwordVisible) "隐藏密码" else "显示密码"
                )
            }
        },
        visualTransformation = if (uiState.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
        colors = loginTextFieldColors(),
    )
    Spacer(modifier = Modifier.height(16.dp))
    // Unchecked by default. login() refuses to send the request until it is checked, while the
    // button itself stays enabled.
    AgreementCheckRow(
        checked = uiState.agreementAccepted,
        onCheckedChange = viewModel::setAgreementAccepted,
        onOpenUserAgreement = onOpenUserAgreement,
        onOpenPrivacyPolicy = onOpenPrivacyPolicy,
    )
    // Shows nothing when errorMessage is null; editing the phone or password or changing the
    // agreement clears it in the view model.
    LoginErrorText(uiState.errorMessage)
    Spacer(modifier = Modifier.height(16.dp))
    // Clearing focus first hides the keyboard before the request starts. The button is disabled
    // while a request runs, and login() also returns early while isLoading is set.
    Button(
        onClick = {
            focusManager.clearFocus()
            viewModel.login()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !uiState.isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = brandRed),
    ) {
        // The spinner replaces the label for the whole request and goes away when either the
        // success or the failure branch resets isLoading.
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary)
        } else {
            Text("登录")
        }
    }
    Spacer(modifier = Modifier.height(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("还没有账号？", color = textSecondary, style = MaterialTheme.typography.bodySmall)
        // Opens the separate register screen through the caller, unlike the code tab, which stays
        // on this screen.
        TextButton(onClick = onOpenRegister, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)) {
            Text("注册账号", color = brandRed, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * 验证码注册：手机号失焦后查询是否已注册，未注册才可获取验证码；注册成功即已登录。
 */
@Composable
private fun QuickLoginForm(
    focusManager: FocusManager,
    onRegisterSucceeded: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
) {
    // viewModel() ties the instance to the current ViewModelStoreOwner, so switching tabs keeps
    // the entered registration data for as long as that owner lives.
    val viewModel: RegisterViewModel = viewModel()
    // The State object is kept next to the delegated value so the helpers below can be given the
    // State and remembered once per State, instead of once per snapshot.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state by stateDelegate

    // 应用邀请人 mid（链接或扫码带来的），同注册页
    LaunchedEffect(Unit) { viewModel.applyInviterMidIfPresent(InviterMidStore.get()) }
    // Same one-shot pattern as the password form: the false written by consumeRegisterSuccess
    // relaunches the effect but does nothing. onRegisterSucceeded falls back to onLoginSucceeded
    // when the caller passes none.
    LaunchedEffect(state.registerSuccess) {
        if (state.registerSuccess) {
            onRegisterSucceeded()
            viewModel.consumeRegisterSuccess()
        }
    }

    // Remembered per State object, so the trailing icon lambda keeps using the same helper across
    // recompositions.
    val checkingPhoneIndicator = remember(stateDelegate) { CheckingPhoneIndicator(stateDelegate) }
    // onPhoneBlur runs whenever this field ends up without focus, including when the register
    // button clears focus; per the form's description, that check decides phoneExists, which gates
    // sending a code.
    OutlinedTextField(
        value = state.phone,
        onValueChange = remember(viewModel) { PhoneChangeHandler(viewModel) },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { if (!it.hasFocus) viewModel.onPhoneBlur() },
        label = { Text("手机号") },
        trailingIcon = { checkingPhoneIndicator() },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        colors = loginTextFieldColors(),
    )
    // Phone-specific errors appear under the field, apart from the form-level errorMessage shown
    // under the agreement row.
    LoginErrorText(state.phoneError)
    Spacer(modifier = Modifier.height(16.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each text field gets a change handler remembered per view model, so the onValueChange
        // instance stays the same across recompositions.
        OutlinedTextField(
            value = state.code,
            onValueChange = remember(viewModel) { CodeChangeHandler(viewModel) },
            modifier = Modifier.weight(1f),
            label = { Text("验证码") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            colors = loginTextFieldColors(),
        )
        // Same rule as sendVerificationCode: only a number the server reported as unregistered.
        val canSendCode = state.phoneExists == false &&
            !state.isCheckingPhone &&
            !state.isSendingCode &&
            state.countdownSeconds == 0
        // Built fresh on every recomposition, unlike the remembered helpers, because it takes
        // canSendCode, which changes with state.
        val sendCodeLabel = SendCodeButtonLabel(canSendCode, stateDelegate)
        // canSendCode keeps the button disabled while phoneExists is null (not yet known) or true,
        // while a check or a send is running, and while the countdown is above zero.
        TextButton(onClick = viewModel::sendVerificationCode, enabled = canSendCode) {
            with(sendCodeLabel) { invoke() }
        }
    }
    Spacer(modifier = Modifier.height(16.dp))

    OutlinedTextField(
        value = state.nickname,
        onValueChange = remember(viewModel) { NicknameChangeHandler(viewModel) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("昵称") },
        singleLine = true,
        colors = loginTextFieldColors(),
    )
    Spacer(modifier = Modifier.height(16.dp))

    // Keyed on both the view model and the State, so the toggle is built once; masking below
    // follows passwordVisible from the register state, not the login state.
    val passwordToggle = remember(viewModel, stateDelegate) { PasswordToggleButton(viewModel, stateDelegate) }
    OutlinedTextField(
        value = state.password,
        onValueChange = remember(viewModel) { PasswordChangeHandler(viewModel) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("密码") },
        trailingIcon = { passwordToggle() },
        visualTransformation = if (state.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
        colors = loginTextFieldColors(),
    )
    Spacer(modifier = Modifier.height(16.dp))

    // The agreement flag here lives in the register view model, separate from the password form's
    // flag, so checking it in one tab does not check it in the other.
    AgreementCheckRow(
        checked = state.agreementAccepted,
        onCheckedChange = remember(viewModel) { AgreementChangeHandler(viewModel) },
        onOpenUserAgreement = onOpenUserAgreement,
        onOpenPrivacyPolicy = onOpenPrivacyPolicy,
    )
    LoginErrorText(state.errorMessage)
    Spacer(modifier = Modifier.height(16.dp))

    val submitLabel = remember(stateDelegate) { RegisterSubmitButtonLabel(stateDelegate) }
    // Unlike the password button, this one also stays disabled until the agreement is checked;
    // clearing focus here can also fire the phone field's blur check.
    Button(
        onClick = {
            focusManager.clearFocus()
            viewModel.register()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = state.agreementAccepted && !state.isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = brandRed),
    ) {
        with(submitLabel) { invoke() }
    }
    Spacer(modifier = Modifier.height(16.dp))

    // 已注册的号码回到密码登录
    Text(
        text = buildAnnotatedString {
            // Only the second part is coloured, but the whole Text is the tap target, handled by a
            // pointerInput handler remembered per navigation callback.
            append("已有账号? ")
            withStyle(SpanStyle(color = brandRed)) { append("去登录") }
        },
        modifier = Modifier.pointerInput(Unit, remember(onNavigateToLogin) { NavigateToLoginTapHandler(onNavigateToLogin) }),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Renders nothing for null, so callers can pass optional messages straight through.
 */
@Composable
private fun LoginErrorText(message: String?) {
    if (message != null) {
        Text(
            text = message,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Borders use dividerGray whether focused or not, so focus shows only through the brandRed cursor;
 * labels also keep a single colour.
 */
@Composable
private fun loginTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    cursorColor = brandRed,
    focusedBorderColor = dividerGray,
    unfocusedBorderColor = dividerGray,
    focusedLabelColor = textSecondary,
    unfocusedLabelColor = textSecondary,
)
