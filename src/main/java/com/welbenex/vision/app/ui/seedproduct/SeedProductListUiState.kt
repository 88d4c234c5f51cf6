package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

/**
 * 商品资源 · 列表页状态。
 *
 * - list / page / hasMore：加载态
 * - refreshing / loadMoreLoading：分页刷新/加载更多的两种 in-flight
 * - error：错误信息，null=无错误
 * - searchInput：搜索框未提交输入
 * - appliedSearch：已提交/已生效的搜索词
 * - appliedPlatformSource：生效平台来源，null=全部
 * - cloudSelected："云端"的选中态
 */
data class SeedProductListUiState(
    val list: List<SeedProduct> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val error: String? = null,
    val searchInput: String = "",
    val appliedSearch: String = "",
    val appliedPlatformSource: Int? = null,
    val cloudSelected: Boolean = false,
)
