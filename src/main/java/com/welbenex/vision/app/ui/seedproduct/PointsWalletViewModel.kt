/*
 * Drives a seed-points wallet screen: balance, transfer fee percentage, paged point logs and a
 * transfer dialog, all held in one immutable state object that the UI observes as a StateFlow.
 * Construction calls refresh, which loads the wallet and the first log page together. loadMore
 * then appends later pages only while the server reports more pages and nothing else is loading. A
 * transfer runs openTransferDialog, then updateTransferAmount edits, then submitTransfer.
 * submitTransfer checks the amount locally, calls the transfer endpoint and, on success, closes
 * the dialog and calls refresh.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.data.model.TransferSeedPointsRequest
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

import kotlin.math.floor

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PointsWalletViewModel : ViewModel() {
    private val apiService: ApiService = ApiClient.apiService

    /**
     * Only this class writes state. Every change goes through update with a copy, so each write
     * replaces the whole state object.
     */
    private val _uiState = MutableStateFlow(PointsWalletUiState())
    val uiState: StateFlow<PointsWalletUiState> = _uiState.asStateFlow()

    private var refreshGeneration = 0

    init {
        refresh()
    }

    fun refresh() {
        refreshGeneration++
        viewModelScope.launch {
            // Existing logs stay visible until the new first page arrives; only the error is
            // reset up front.
            _uiState.update {
                it.copy(
                    refreshing = true,
                    errorMessage = null
                )
            }
            // Both requests start before either is awaited, so they run at the same time inside
            // the launched coroutine.
            val walletDeferred = async { apiService.getSeedPointsWallet() }
            val logsDeferred = async { apiService.getSeedPointsLogs(page = 1) }

            val walletResult = walletDeferred.await()
            val logsResult = logsDeferred.await()

            // A wallet failure wins: nothing from the logs call is applied, balance and fee keep
            // their old values, and the wallet's error is shown even if the logs call also failed.
            if (walletResult.isFailure) {
                _uiState.update {
                    it.copy(
                        refreshing = false,
                        errorMessage = walletResult.exceptionOrNull()?.message ?: "加载失败"
                    )
                }
                return@launch
            }

            // The wallet succeeded but the logs failed, so balance and fee are still applied while
            // logs, currentPage and hasMore keep their previous values.
            if (logsResult.isFailure) {
                _uiState.update {
                    val walletData = walletResult.getOrNull()?.data
                    it.copy(
                        balance = parseSeedPoints(walletData?.balance),
                        pointsTransferFee = walletData?.pointsTransferFee ?: 0.0,
                        refreshing = false,
                        errorMessage = logsResult.exceptionOrNull()?.message ?: "加载失败"
                    )
                }
                return@launch
            }

            val logsData = logsResult.getOrNull()?.data
            val logs = logsData?.data ?: emptyList()
            val meta = logsData?.meta
            // With currentPage 1 and lastPage 3 this gives true. If meta is missing it gives
            // false, which stops loadMore.
            val hasNextPage = meta?.let { it.currentPage < it.lastPage } == true
            val walletData = walletResult.getOrNull()?.data

            _uiState.update {
                it.copy(
                    balance = parseSeedPoints(walletData?.balance),
                    pointsTransferFee = walletData?.pointsTransferFee ?: 0.0,
                    logs = logs,
                    currentPage = 1,
                    hasMore = hasNextPage,
                    refreshing = false,
                    errorMessage = null
                )
            }
        }
    }

    fun loadMore() {
        // The guard reads a snapshot before launching, so a call made while a page load or a
        // refresh is marked in progress returns at once.
        val state = _uiState.value
        if (
            state.loadMoreLoading ||
            !state.hasMore ||
            state.refreshing
        ) {
            return
        }
        val generation = refreshGeneration
        viewModelScope.launch {
            _uiState.update { it.copy(loadMoreLoading = true) }
            // From a snapshot with currentPage 2, this requests page 3. currentPage only advances
            // on success, so after a failure the next call asks for the same page again.
            val nextPage = state.currentPage + 1
            apiService.getSeedPointsLogs(page = nextPage)
                .onSuccess { response ->
                    val logsData = response.data
                    val meta = logsData?.meta
                    _uiState.update {
                        if (generation != refreshGeneration) {
                            it.copy(loadMoreLoading = false)
                        } else {
                            it.copy(
                                logs = it.logs + (logsData?.data ?: emptyList()),
                                currentPage = nextPage,
                                hasMore = meta?.let { m -> m.currentPage < m.lastPage } == true,
                                loadMoreLoading = false
                            )
                        }
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            loadMoreLoading = false,
                            errorMessage = throwable.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    /**
     * Opening always starts from an empty amount with no leftover error.
     */
    fun openTransferDialog() {
        _uiState.update {
            it.copy(
                showTransferDialog = true,
                transferAmount = "",
                transferErrorMessage = null
            )
        }
    }

    fun closeTransferDialog() {
        // The dialog cannot be dismissed while a transfer request is in flight.
        if (_uiState.value.transferring) {
            return
        }
        _uiState.update {
            it.copy(
                showTransferDialog = false,
                transferAmount = "",
                transferErrorMessage = null
            )
        }
    }

    // Keeps digits and a single decimal point, limited to 8 decimal places.
    fun updateTransferAmount(value: String) {
        // Non-digits are dropped and only the first dot is kept. For example, "1a2.3.4" becomes
        // "12.34".
        val sanitized = buildString {
            var hasDecimalPoint = false
            value.forEach { char ->
                when {
                    char.isDigit() -> append(char)
                    char == '.' && !hasDecimalPoint -> {
                        hasDecimalPoint = true
                        append(char)
                    }
                }
            }
        }.let { candidate ->
            when {
                // An input of ".5" becomes "0.5".
                candidate.startsWith(".") -> "0$candidate"
                else -> candidate
            }
        }.let { candidate ->
            val decimalIndex = candidate.indexOf('.')
            // The digits after the dot number length − index − 1. For "0.123456789" that is 9, so
            // take(10) leaves "0.12345678".
            if (decimalIndex >= 0 && candidate.length - decimalIndex - 1 > 8) {
                candidate.take(decimalIndex + 9)
            } else {
                candidate
            }
        }
        _uiState.update {
            it.copy(
                transferAmount = sanitized,
                transferErrorMessage = null
            )
        }
    }

    /**
     * Returns null for an empty, unparseable or non-positive amount. The fee is a percentage of
     * the amount: 150 points at a fee of 2.5 gives a fee of 3.75 and an estimate of 146.25.
     */
    fun estimatedCredit(): Double? {
        val state = _uiState.value
        val transferAmount = state.transferAmount.toDoubleOrNull()?.takeIf { !(it <= 0.0) } ?: return null
        val fee = transferAmount * state.pointsTransferFee / 100.0
        // The fee is rounded down to 8 decimal places.
        val roundedFee = floor(fee * 100_000_000.0) / 100_000_000.0
        return transferAmount - roundedFee
    }

    fun submitTransfer() {
        val state = _uiState.value
        val transferAmount = state.transferAmount.toDoubleOrNull()
        // The checks run in a fixed order: a positive amount, then the minimum of 100, then the
        // balance, then a positive credit. The first failing check sets transferErrorMessage and
        // returns without any request.
        if (transferAmount == null || transferAmount <= 0.0) {
            _uiState.update { it.copy(transferErrorMessage = "请输入划转积分") }
            return
        }
        if (transferAmount < 100.0) {
            _uiState.update { it.copy(transferErrorMessage = "划转积分最低 100") }
            return
        }
        if (transferAmount > state.balance) {
            _uiState.update { it.copy(transferErrorMessage = "划转积分不能超过余额") }
            return
        }
        val fee = transferAmount * state.pointsTransferFee / 100.0
        // This uses the same round-down formula as estimatedCredit, so the local check agrees with
        // the preview. For example, a fee of 0.123456789 becomes 0.12345678.
        val roundedFee = floor(fee * 100_000_000.0) / 100_000_000.0
        val credited = transferAmount - roundedFee
        // The credit is zero or less only when the fee percentage is 100 or more. For example, 100
        // points at 100 percent leaves 0.
        if (credited <= 0.0) {
            _uiState.update { it.copy(transferErrorMessage = "扣除手续费后实际到账必须大于 0") }
            return
        }
        // A transfer already in flight ends the call here, after validation, so no second request
        // is sent.
        if (state.transferring) {
            return
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    transferring = true,
                    transferErrorMessage = null
                )
            }
            // The typed amount is sent, not the locally computed credit. The credited value shown
            // to the user comes from the response.
            apiService.transferSeedPoints(TransferSeedPointsRequest(pointsAmount = transferAmount))
                .onSuccess { response ->
                    val data = response.data
                    val successMessage = if (data != null) {
                        "划转成功，到账 ${formatSeedPoints(data.credit)} 积分"
                    } else {
                        "划转成功"
                    }
                    _uiState.update {
                        it.copy(
                            showTransferDialog = false,
                            transferAmount = "",
                            transferring = false,
                            transferErrorMessage = null,
                            transferSuccessMessage = successMessage
                        )
                    }
                    // refresh runs after the success state is set, so it reloads the balance and
                    // the first log page without clearing the success message.
                    refresh()
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // On failure the dialog stays open with the amount kept, so the user can
                        // resubmit.
                        it.copy(
                            transferring = false,
                            transferErrorMessage = throwable.message ?: "划转失败"
                        )
                    }
                }
        }
    }

    /**
     * The UI calls these clear methods after it has shown a message, so the same message is not
     * shown again.
     */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun clearTransferError() {
        _uiState.update { it.copy(transferErrorMessage = null) }
    }

    fun clearTransferSuccessMessage() {
        _uiState.update { it.copy(transferSuccessMessage = null) }
    }
}
