/*
 * Compose registration screen that reads the view model's UI state and, on first entry, applies a
 * stored inviter mid and tries to prefill the phone field from the device number, asking for the
 * permission if it is missing. While the state's registerSuccess flag is true, it shows a spinner
 * and a redirect message in place of the form, fires the success callback and then clears the
 * flag. Otherwise it draws a Scaffold with a back button to login and hands the form to
 * RegisterScreenContent, together with the remembered code-field focus requester.
 */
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
    // The State object itself is kept so it can be handed to RegisterScreenContent; the next line
    // unwraps it for reads in this function.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // Remembered across recompositions and handed to the content as the code field's requester.
    val purposeFocus = remember { FocusRequester() }
    val fromRegisterSuccess = uiState.registerSuccess

    // Reads the view model's live value rather than the captured uiState, so a permission result
    // that arrives later still sees current input. A non-blank phone is never overwritten, and a
    // null from readNormalized leaves the field untouched. After updating, it calls onPhoneBlur,
    // so whatever that step does also runs for a prefilled number.
    fun tryFillDevicePhone() {
        if (viewModel.uiState.value.phone.isNotBlank()) return
        val p = DevicePhoneNumber.readNormalized(context) ?: return
        viewModel.updatePhone(p)
        viewModel.onPhoneBlur()
    }

    // The launcher must be registered during composition so the first-entry effect below can
    // launch it; a denied request leaves the phone field empty.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) tryFillDevicePhone()
    }

    // 注册成功后跳转
    LaunchedEffect(fromRegisterSuccess) {
        // The effect is keyed on the flag, so it reruns whenever the flag changes; this check
        // skips runs where it is false, such as the first composition. The callback runs before
        // consumeRegisterSuccess resets the flag.
        if (uiState.registerSuccess) {
            onRegisterSuccess()
            viewModel.consumeRegisterSuccess()
        }
    }

    // 应用邀请人 mid，首次进入时读取本机号码（已有手机号则跳过）
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition.
        viewModel.applyInviterMidIfPresent(InviterMidStore.get())
        // Checked again here so no permission prompt appears when a phone is already present, for
        // example one restored in the view model.
        if (viewModel.uiState.value.phone.isNotBlank()) return@LaunchedEffect
        if (DevicePhoneNumber.hasPermission(context)) {
            tryFillDevicePhone()
        } else {
            // The outcome arrives in the launcher callback above, which fills the phone only when
            // granted.
            permissionLauncher.launch(DevicePhoneNumber.requiredPermission())
        }
    }

    // 注册成功短暂显示
    if (fromRegisterSuccess) {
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
        // Returning early keeps the Scaffold out of composition while the flag is true; after
        // consumeRegisterSuccess clears it, recomposition shows the form again.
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
        RegisterScreenContent(
            innerPadding = paddingValues,
            stateDelegate = uiStateDelegate,
            viewModel = viewModel,
            focusManager = focusManager,
            codeFocusRequester = purposeFocus,
            onOpenUserAgreement = onAgreementClick,
            onOpenPrivacyPolicy = onPrivacyClick,
            onNavigateToLogin = onNavigateToLogin,
        )
    }
}
