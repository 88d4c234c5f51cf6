package com.welbenex.vision.app.ui.login

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textMuted
import com.welbenex.vision.app.ui.theme.textSecondary
import com.welbenex.vision.app.util.DevicePhoneNumber

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    viewModel: RegisterViewModel,
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onAgreementClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {}
) {
    // collectAsState makes every field and error below recompose from a single state object owned
    // by the view model.
    val uiState by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // Created and remembered across recompositions but not attached to any field shown here.
    val purposeFocus = remember { FocusRequester() }
    val fromRegisterSuccess = uiState.registerSuccess

    // Local function shared by the startup effect and the permission callback; both paths must
    // keep the "never overwrite a non-blank phone" rule.
    fun tryFillDevicePhone() {
        // Reads viewModel.uiState.value instead of the collected uiState, because this runs from
        // the permission callback or an effect, where the captured snapshot can be older than what
        // the user has typed since.
        if (viewModel.uiState.value.phone.isNotBlank()) return
        // When no normalized number can be read, the function returns and the field stays empty
        // for manual input.
        val p = DevicePhoneNumber.readNormalized(context) ?: return
        viewModel.updatePhone(p)
        // Runs the same validation as when the user leaves the field, so an unusable device number
        // shows its error at once rather than only on submit.
        viewModel.onPhoneBlur()
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) tryFillDevicePhone()
    }

    // 注册成功后跳转
    LaunchedEffect(fromRegisterSuccess) {
        // Reads the current state, not the captured key, so a re-run after
        // consumeRegisterSuccess() has reset the flag does nothing. Navigation is fired before the
        // flag is consumed; if the order were reversed, the recomposition caused by the reset
        // could drop this screen before onRegisterSuccess runs.
        if (uiState.registerSuccess) {
            onRegisterSuccess()
            // Clearing the flag makes the success event one-shot: if it stayed true, coming back
            // to this screen would show the redirect view and navigate away again at once.
            viewModel.consumeRegisterSuccess()
        }
    }

    // 应用邀请人 mid，首次进入时读取本机号码（已有手机号则跳过）
    LaunchedEffect(Unit) {
        // The inviter mid is applied before any phone handling, so a stored value lands in the
        // form even when the phone step below returns early.
        viewModel.applyInviterMidIfPresent(InviterMidStore.get())
        // Key Unit runs this once per entry into composition. A phone already in the state, typed
        // or restored, is never overwritten by the device number, and in that case no permission
        // prompt is shown.
        if (viewModel.uiState.value.phone.isNotBlank()) return@LaunchedEffect
        if (DevicePhoneNumber.hasPermission(context)) {
            tryFillDevicePhone()
        } else {
            // The result arrives in permissionLauncher's callback; a denial leaves the field empty
            // and is not asked again during this composition.
            permissionLauncher.launch(DevicePhoneNumber.requiredPermission())
        }
    }

    // 注册成功短暂显示
    if (fromRegisterSuccess) {
        // While the success flag is set, this placeholder replaces the whole form so it cannot be
        // edited or submitted a second time while navigation is pending.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = brandRed
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "注册成功，正在跳转...",
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // Early return from the composable: the Scaffold below is not composed in this frame, and
        // it comes back only once the flag turns false.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("示例工坊") },
                navigationIcon = {
                    IconButton(onClick = onNavigateToLogin) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回登录"
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .imePadding()
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 品牌logo
            item {
                Spacer(modifier = Modifier.height(8.dp))

                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    tint = brandRed,
                    modifier = Modifier.size(48.dp)
                )

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = "注册账号",
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                    color = Color.White
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = "创建您的示例工坊账号",
                    color = textSecondary,
                    fontSize = MaterialTheme.typography.bodySmall.fontSize
                )

                Spacer(modifier = Modifier.height(24.dp))
            }

            // 手机号注册 - 当前仅支持
            item {
                Text(
                    text = "注册方式",
                    fontSize = MaterialTheme.typography.labelSmall.fontSize,
                    color = textMuted,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(8.dp))
                SegmentedRegisterMethod()
                Spacer(modifier = Modifier.height(16.dp))
            }

            // 手机号输入
            item {
                // Each edit clears all error messages before the new value is stored, so an old
                // message does not linger while the user fixes the input.
                VisionTextField(
                    value = uiState.phone,
                    onValueChange = { viewModel.clearErrors(); viewModel.updatePhone(it) },
                    label = "手机号码",
                    placeholder = "请输入手机号码",
                    leadingIcon = Icons.Filled.Phone,
                    isRequired = true,
                    isError = uiState.phoneError != null,
                    errorMessage = uiState.phoneError,
                    modifier = Modifier.padding(bottom = 12.dp),
                    onBlur = { viewModel.onPhoneBlur() },
                    onAction = {
                        focusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Down)
                    }
                )
            }

            // 密码输入
            item {
                VisionPasswordField(
                    value = uiState.password,
                    onValueChange = { viewModel.clearErrors(); viewModel.updatePassword(it) },
                    label = "密码",
                    placeholder = "至少 8 位，包含字母和数字",
                    isRequired = true,
                    isError = uiState.passwordError != null,
                    errorMessage = uiState.passwordError,
                    modifier = Modifier.padding(bottom = 12.dp),
                    onBlur = { viewModel.onPasswordBlur() },
                    onAction = {
                        focusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Down)
                    }
                )
            }

            // 确认密码
            item {
                // Matching against the password is done on blur in the view model; this field only
                // forwards its text and shows the returned error.
                VisionPasswordField(
                    value = uiState.confirmPassword,
                    onValueChange = { viewModel.clearErrors(); viewModel.updateConfirmPassword(it) },
                    label = "确认密码",
                    placeholder = "请再次输入密码",
                    isRequired = true,
                    isError = uiState.confirmPasswordError != null,
                    errorMessage = uiState.confirmPasswordError,
                    modifier = Modifier.padding(bottom = 12.dp),
                    onBlur = { viewModel.onConfirmPasswordBlur() },
                    onAction = {
                        focusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Down)
                    }
                )
            }

            // 3D建模理由
            item {
                Text(
                    text = "（以下信息可在提交心愿时提交）",
                    fontSize = MaterialTheme.typography.labelSmall.fontSize,
                    color = textMuted,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Optional and not validated here; unlike the required fields its edits do not
                // clear errors.
                OutlinedTextField(
                    value = uiState.designReason,
                    onValueChange = { viewModel.updateDesignReason(it) },
                    placeholder = {
                        Text(
                            "描述您为什么要让这个作品变成真实存在的3D模型，我们将根据您的心愿，为您匹配专属的创作导师。",
                            color = textMuted,
                            fontSize = MaterialTheme.typography.bodySmall.fontSize
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .padding(bottom = 12.dp),
                    colors = visionTextFieldColors(),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                    maxLines = 4,
                    textStyle = MaterialTheme.typography.bodySmall.copy(color = Color.White)
                )
            }

            // 选填：邀请人 mid
            item {
                Text(
                    text = "邀请人 mid(选填)",
                    fontSize = MaterialTheme.typography.labelSmall.fontSize,
                    color = textMuted,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Prefilled through applyInviterMidIfPresent when a stored mid exists; the user
                // can still edit or clear it.
                VisionTextField(
                    value = uiState.inviteCode,
                    onValueChange = { viewModel.updateInviteCode(it) },
                    label = "",
                    placeholder = "邀请人身份证短号，选填",
                    modifier = Modifier.padding(bottom = 12.dp)
                )
            }

            // 注册按钮
            item {
                Spacer(modifier = Modifier.height(4.dp))
                // loading comes from the view model; repeated taps while a request is running are
                // expected to be handled by the button or by register().
                VisionSubmitButton(
                    text = "注册",
                    onClick = { viewModel.register() },
                    loading = uiState.loading
                )
            }

            // 去登录
            item {
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        "已有账号？",
                        color = textSecondary,
                        fontSize = MaterialTheme.typography.bodySmall.fontSize
                    )
                    TextButton(
                        onClick = onNavigateToLogin,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)
                    ) {
                        Text(
                            "去登录",
                            color = brandRed,
                            fontSize = MaterialTheme.typography.bodySmall.fontSize,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                        )
                    }
                }
            }

        }
    }
}
