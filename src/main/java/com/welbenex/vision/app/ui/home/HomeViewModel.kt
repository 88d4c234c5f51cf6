package com.welbenex.vision.app.ui.home

import androidx.lifecycle.ViewModel
import com.welbenex.vision.app.util.MockData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Home 页 ViewModel。
 *
 * 直接使用内置 Mock 数据。
 *
 * @property uiState Home 页的 UI 状态。
 */
class HomeViewModel : ViewModel() {
    /**
     * State is seeded once from MockData at construction, and nothing here updates it, so
     * collectors only ever see this value.
     */
    private val _uiState = MutableStateFlow(
        HomeUiState(
            bloggers = MockData.bloggers,
            posts = MockData.feedPosts
        )
    )
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
}
