/*
 * Shared composable lambdas for an update prompt: a message asking whether to update, plus confirm
 * and cancel labels.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppNavigation {
    val `lambda-3`: @Composable () -> Unit = 
       { -> androidx.compose.material3.Text("检测到新版本，是否更新？") }
    
    
    /**
     * The RowScope receiver lets these labels be placed in row content, such as a button's.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = 
       { androidx.compose.material3.Text("确认") }
    
    
    val `lambda-2`: @Composable RowScope.() -> Unit = 
       { androidx.compose.material3.Text("取消") }
    
}
