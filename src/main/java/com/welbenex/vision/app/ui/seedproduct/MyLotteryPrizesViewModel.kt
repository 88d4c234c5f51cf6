/*
 * Keeps the state of a paged list of the user's lottery prize records and of a shipping-address
 * dialog, exposed as one immutable state flow that the UI collects. refresh reloads page 1 and
 * replaces the list. loadMore appends the next page of 20 records, and it does nothing while a
 * refresh or another load is running or when no pages remain. The address calls must run in order:
 * openAddressDialog stores the record id, updateAddressDraft edits the text, and submitAddress
 * sends both. A successful save puts the returned record into the list and closes the dialog.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.LotteryRecord
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyLotteryPrizesViewModel : ViewModel() {
    private val apiService = ApiClient.apiService

    private val _uiState = MutableStateFlow(MyLotteryPrizesUiState())
    val uiState: StateFlow<MyLotteryPrizesUiState> = _uiState.asStateFlow()

    /**
     * The first page is requested as soon as the view model is created, so the UI does not need to
     * call refresh first.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Setting refreshing before the request blocks loadMore until this load ends, and
            // clearing errorMessage stops an old error from showing during the new load.
            _uiState.update { it.copy(refreshing = true, errorMessage = null) }
            val result = apiService.getMyLotteryPrizes(page = 1, perPage = 20)
            result.fold(
                onSuccess = { response ->
                    val list = response.data?.data.orEmpty()
                    val meta = response.data?.meta
                    _uiState.update {
                        it.copy(
                            refreshing = false,
                            records = list,
                            page = 1,
                            hasMore = meta != null && meta.currentPage < meta.lastPage
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        // On failure the loaded records and page are kept, and only the error is
                        // set, with a fixed text used when the exception has no message.
                        it.copy(
                            refreshing = false,
                            errorMessage = e.message ?: "加载失败"
                        )
                    }
                }
            )
        }
    }

    fun loadMore() {
        // The guard and nextPage both come from this snapshot; with page 2 loaded, the request is
        // for page 3.
        val currentState = _uiState.value
        if (!currentState.hasMore || currentState.loadMoreLoading || currentState.refreshing) {
            return
        }

        viewModelScope.launch {
            val nextPage = currentState.page + 1
            _uiState.update { it.copy(loadMoreLoading = true) }
            val result = apiService.getMyLotteryPrizes(page = nextPage, perPage = 20)
            result.fold(
                onSuccess = { response ->
                    val list = response.data?.data.orEmpty()
                    val meta = response.data?.meta
                    _uiState.update {
                        // New records are added after the existing ones, and page moves forward
                        // only on success, so a failed page is asked for again with the same
                        // number on the next call.
                        it.copy(
                            loadMoreLoading = false,
                            records = it.records + list,
                            page = nextPage,
                            hasMore = meta != null && meta.currentPage < meta.lastPage,
                            errorMessage = null
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(
                            loadMoreLoading = false,
                            errorMessage = e.message ?: "加载失败"
                        )
                    }
                }
            )
        }
    }

    fun openAddressDialog(record: LotteryRecord) {
        // Records that do not allow address editing never open the dialog.
        if (!record.canEditAddress) return
        // Fall back to the first non-blank address among the loaded records.
        val inheritedAddress = record.shippingAddress
            ?.takeIf { it.isNotBlank() }
            ?: latestAddressFromRecords()
            ?: ""
        // The draft starts with the record's own address if it is not blank, then the first
        // non-blank address in the list, and otherwise empty; saving is reset so the dialog opens
        // idle.
        _uiState.update {
            it.copy(
                addressDialogRecordId = record.id,
                addressDraft = inheritedAddress,
                addressError = null,
                saving = false
            )
        }
    }

    fun closeAddressDialog() {
        _uiState.update {
            it.copy(
                addressDialogRecordId = null,
                addressDraft = "",
                addressError = null,
                saving = false
            )
        }
    }

    /**
     * Typing clears any earlier validation or save error for the field.
     */
    fun updateAddressDraft(value: String) {
        _uiState.update { it.copy(addressDraft = value, addressError = null) }
    }

    fun submitAddress() {
        val currentState = _uiState.value
        // With no dialog open there is no record id to send, so the call does nothing.
        val recordId = currentState.addressDialogRecordId ?: return
        val address = currentState.addressDraft.trim()
        // A draft that is empty or only whitespace sets a field error and sends no request.
        if (address.isEmpty()) {
            _uiState.update { it.copy(addressError = "请输入收件地址") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(saving = true, addressError = null) }
            val result = apiService.updateLotteryShippingAddress(
                recordId = recordId,
                shippingAddress = address
            )
            result.fold(
                onSuccess = { response ->
                    val updatedRecord = response.data
                    val savedMessage = response.message?.takeIf { it.isNotBlank() } ?: "地址已保存"
                    _uiState.update { state ->
                        state.copy(
                            saving = false,
                            addressDialogRecordId = null,
                            addressDraft = "",
                            addressError = null,
                            records = if (updatedRecord == null) {
                                // If the response has no record, the list is kept as it is.
                                state.records
                            } else {
                                // Otherwise only the entry with the matching id is replaced, and
                                // the list order is kept.
                                state.records.map { record ->
                                    if (record.id == recordId) updatedRecord else record
                                }
                            },
                            successMessage = savedMessage
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        // On failure the dialog stays open with the draft unchanged, so the user
                        // can try again.
                        it.copy(
                            saving = false,
                            addressError = e.message ?: "保存失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * Clears only the list error; address errors are cleared by editing the draft or closing the
     * dialog.
     */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun clearSuccessMessage() {
        _uiState.update { it.copy(successMessage = null) }
    }

    /**
     * Returns the first non-blank address in list order, or null when there is none.
     */
    private fun latestAddressFromRecords(): String? {
        return _uiState.value.records
            .asSequence()
            .mapNotNull { it.shippingAddress?.takeIf { address -> address.isNotBlank() } }
            .firstOrNull()
    }
}
