/*
 * Holds the screen state for one seed product. It loads the product when created, records click
 * and copy stats, shows a purchase hint message, and runs a dialog for submitting an external
 * order number. All state lives in one immutable SeedProductDetailUiState inside a
 * MutableStateFlow, replaced through update and copy, so the UI observes a single StateFlow.
 * Network calls run in viewModelScope and report back through onSuccess and onFailure. Submission
 * expects openSubmitDialog, then updateOutTradeNo, then submitOrder; the success and error flags
 * stay set until the clear methods reset them.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.data.model.StoreSeedOrderRequest
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class SeedProductDetailUiState(
    val loading: Boolean = false,
    val product: SeedProduct? = null,
    val error: Boolean = false,
    val errorMessage: String? = null,
    val message: String? = null,
    val showSubmitDialog: Boolean = false,
    val outTradeNo: String = "",
    val submitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val submitError: String? = null,
)

class SeedProductDetailViewModel(private val productId: Int) : ViewModel() {
    private val api: ApiService = ApiClient.apiService

    private val _uiState = MutableStateFlow(SeedProductDetailUiState())
    val uiState: StateFlow<SeedProductDetailUiState> = _uiState.asStateFlow()

    init {
        loadProduct()
    }

    fun loadProduct() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = false, errorMessage = null) }
            api.getSeedProduct(productId)
                .onSuccess { resp ->
                    val p = resp.data
                    // A successful response without data still counts as an error, but
                    // errorMessage stays null, so the UI must handle an error that has no text.
                    if (p != null) {
                        _uiState.update { it.copy(loading = false, product = p) }
                        // The click stat is sent only after a product has actually loaded; each
                        // later loadProduct call that succeeds sends another one.
                        recordStat("click")
                    } else {
                        _uiState.update { it.copy(loading = false, error = true) }
                    }
                }
                .onFailure { ex ->
                    _uiState.update { it.copy(loading = false, error = true, errorMessage = ex.message) }
                }
        }
    }

    fun onBuyClick() {
        // Does nothing until a product has loaded; the platform style's name goes into the shown
        // message.
        val product = _uiState.value.product ?: return
        val style = platformStyle(product.platformSource)
        _uiState.update {
            it.copy(message = "口令已复制，请直接打开${style.name}APP购买")
        }
        recordStat("copy")
    }

    fun dismissCopyDialog() {
        _uiState.update { it.copy(message = null) }
    }

    fun openSubmitDialog() {
        _uiState.update {
            it.copy(
                showSubmitDialog = true,
                outTradeNo = "",
                submitError = null,
            )
        }
    }

    fun closeSubmitDialog() {
        // The dialog cannot be closed while a request is in flight, so its outcome still lands in
        // a visible dialog.
        if (_uiState.value.submitting) return
        _uiState.update { it.copy(showSubmitDialog = false, outTradeNo = "", submitError = null) }
    }

    fun updateOutTradeNo(value: String) {
        _uiState.update { it.copy(outTradeNo = value, submitError = null) }
    }

    fun submitOrder() {
        val state = _uiState.value
        val orderNo = state.outTradeNo.trim()
        // Input is trimmed first, so an entry of only spaces counts as empty and never reaches the
        // network.
        if (orderNo.isEmpty()) {
            _uiState.update { it.copy(submitError = "请输入外部订单号") }
            return
        }
        // Repeated taps while a request runs are ignored here, before another coroutine is
        // launched.
        if (state.submitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, submitError = null) }
            api.submitSeedOrder(StoreSeedOrderRequest(productId, orderNo))
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            submitting = false,
                            submitSuccess = true,
                            outTradeNo = "",
                            submitError = null,
                            showSubmitDialog = false,
                        )
                    }
                }
                .onFailure { ex ->
                    _uiState.update {
                        // A fixed text stands in when the exception has no message. The dialog and
                        // the typed number are kept so the user can retry.
                        it.copy(submitting = false, submitError = ex.message ?: "提交失败")
                    }
                }
        }
    }

    fun clearSubmitSuccess() {
        _uiState.update { it.copy(submitSuccess = false) }
    }

    fun clearSubmitError() {
        _uiState.update { it.copy(submitError = null) }
    }

    /**
     * The stat call's result is ignored, and a failure there never changes the UI state.
     */
    private fun recordStat(action: String) {
        viewModelScope.launch {
            api.recordSeedProductStat(productId, action)
        }
    }
}
