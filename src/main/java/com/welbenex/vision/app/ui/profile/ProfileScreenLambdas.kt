package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed

// [ProfileScreenSlots] 各 lambda 的本体（ProfileScreen 在 ProfileScreenUi.kt）：每个 lambda 实现为带 Composer 与 changed 参数的函数。
// 带接收者的 composable lambda 在运行时是 ComposableLambda，经它的 invoke 调用（Kotlin 对它转成 Function3 的检查会失败）。

/** 整页首次加载的转圈。 */
@Suppress("UNCHECKED_CAST")
internal object ProfilePageLoadingContent : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = brandRed)
        }
    }

    val INSTANCE get() = this

    override fun invoke(composer: Composer, changed: Int) =
        (content as Function2<Composer, Int, Unit>)(composer, changed)
}

/** 笔记为空。 */
@Suppress("UNCHECKED_CAST")
internal object ProfileEmptyNotesContent : Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> {
    private val content: @Composable LazyStaggeredGridItemScope.() -> Unit = { EmptyText("还没有发布笔记") }

    val INSTANCE get() = this

    override fun invoke(scope: LazyStaggeredGridItemScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}

/** 收藏为空。 */
@Suppress("UNCHECKED_CAST")
internal object ProfileEmptyFavoritesContent : Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> {
    private val content: @Composable LazyStaggeredGridItemScope.() -> Unit = { EmptyText("还没有收藏内容") }

    val INSTANCE get() = this

    override fun invoke(scope: LazyStaggeredGridItemScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}

/** 网格底部的加载更多。 */
@Suppress("UNCHECKED_CAST")
internal object ProfileGridLoadingMoreContent : Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> {
    private val content: @Composable LazyStaggeredGridItemScope.() -> Unit = { LoadingMore() }

    val INSTANCE get() = this

    override fun invoke(scope: LazyStaggeredGridItemScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}

/** 评论列表底部的加载更多。 */
@Suppress("UNCHECKED_CAST")
internal object ProfileListLoadingMoreContent : Function3<LazyItemScope, Composer, Int, Unit> {
    private val content: @Composable LazyItemScope.() -> Unit = { LoadingMore() }

    val INSTANCE get() = this

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}

@Composable
internal fun EmptyText(text: String) {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
        Text(text = text, color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun LoadingMore() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
    }
}
