/*
 * Immutable snapshot of a seed product detail screen, covering product loading, a copy dialog and
 * a submit dialog with its order number and submission progress. The loading flag starts true, so
 * the screen begins in its loading state.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

data class SeedProductDetailUiState(
    val loading: Boolean = true,
    val product: SeedProduct? = null,
    val notFound: Boolean = false,
    val error: String? = null,
    /** 复制弹窗消息 */
    val copyDialogMessage: String? = null,
    /** 是否展示提交弹窗 */
    val showSubmitDialog: Boolean = false,
    val outTradeNo: String = "",
    val submitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val submitError: String? = null
)
