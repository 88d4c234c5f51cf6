/*
 * Hosts the app's Compose screen and passes starvision links to PendingDeepLink. On a cold start,
 * onCreate stores the link before AppNavigation is composed. When a new intent reaches the running
 * activity, onNewIntent stores the link and also calls notifyHot.
 */
package com.welbenex.vision.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.welbenex.vision.app.navigation.AppNavigation
import com.welbenex.vision.app.navigation.PendingDeepLink
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.umeng.message.PushAgent
import com.umeng.socialize.UMShareAPI

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushAgent.getInstance(this).onAppStart()
        handleDeepLinkIntent(intent)
        enableEdgeToEdge()
        setContent {
            StarVisionTheme {
                AppNavigation(modifier = Modifier.fillMaxSize())
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLinkIntent(intent)
        // starvision:// 热启动：通知导航处理新的深链接。
        intent.data?.let { uri ->
            if (uri.scheme == "starvision") PendingDeepLink.notifyHot(uri)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to UMShareAPI along with the request and result codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun handleDeepLinkIntent(intent: Intent?) {
        // A null intent or one without data is ignored, and links with any other scheme never
        // reach PendingDeepLink.
        val uri = intent?.data ?: return
        if (uri.scheme == "starvision") {
            PendingDeepLink.uri = uri
        }
    }
}
