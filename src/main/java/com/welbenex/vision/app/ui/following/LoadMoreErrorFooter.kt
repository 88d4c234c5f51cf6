package com.welbenex.vision.app.ui.following

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 加载下一页失败时的网格底部：点击重试失败的那一页。
 */
@Composable
fun LoadMoreErrorFooter(posts: LazyPagingItems<Post>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Button(
            onClick = { posts.retry() },
            colors = ButtonDefaults.buttonColors(containerColor = brandRed)
        ) {
            Text("重试加载")
        }
    }
}
