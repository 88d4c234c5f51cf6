/*
 * Loads a shake-to-draw lottery activity and its prizes, then runs draws, publishing everything
 * through one immutable UI state flow. load() fetches a list of activities, picks the first of
 * type 1, then fetches its detail. The UI toggles listening, and while listening each shake it
 * reports calls draw(). A shown draw result blocks further listening and draws until
 * clearDrawResult() resets it.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.LotteryPrize
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 摇一摇抽奖 ViewModel
 */
class ShakeLottoViewModel : ViewModel() {

    private val apiService = ApiClient.apiService

    /**
     * Every change goes through update with copy, so fields that a call does not name keep their
     * previous values.
     */
    private val _uiState = MutableStateFlow(ShakeLottoUiState())
    val uiState: StateFlow<ShakeLottoUiState> = _uiState.asStateFlow()

    /**
     * The first load starts as soon as the ViewModel is created.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // 首次加载显示 loading，已有活动时视为刷新
            _uiState.update {
                // For example, on the first call activity is null, so loading is true and
                // refreshing is false. A later reload keeps the old activity visible and sets
                // refreshing instead.
                it.copy(
                    loading = it.activity == null,
                    refreshing = it.activity != null,
                    error = null,
                    noActivity = false,
                )
            }

            // Only page 1 with 20 items is searched, so a type 1 activity beyond the first 20 is
            // never found.
            val listRes = apiService.getLotteryActivities(1, 20)
            if (listRes.isFailure) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        error = listRes.exceptionOrNull()?.message ?: "加载失败",
                    )
                }
                return@launch
            }
            val list = listRes.getOrNull()?.data?.data.orEmpty()
            val shakeActivity = list.firstOrNull { it.type == 1 }
            if (shakeActivity == null) {
                // With no matching activity the prize list is cleared and listening is turned off,
                // which also makes toggleListening a no-op.
                _uiState.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        activity = null,
                        prizes = emptyList(),
                        noActivity = true,
                        listening = false,
                    )
                }
                return@launch
            }

            // A failed detail fetch keeps any previous activity and prizes and only sets the
            // error.
            val detailRes = apiService.getLotteryActivity(shakeActivity.id)
            if (detailRes.isFailure) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        error = detailRes.exceptionOrNull()?.message ?: "加载失败",
                    )
                }
                return@launch
            }
            // If the detail response has no data, the list entry is used instead.
            val detail = detailRes.getOrNull()?.data ?: shakeActivity
            // 取前 8 个展示
            val prizesPadded: List<LotteryPrize> = (detail.prizes ?: emptyList()).take(8)

            _uiState.update {
                it.copy(
                    loading = false,
                    refreshing = false,
                    activity = detail,
                    prizes = prizesPadded,
                    noActivity = false,
                )
            }
        }
    }

    fun toggleListening() {
        val s = _uiState.value
        // Listening can only change when an activity is loaded, no draw is running and no result
        // is waiting to be dismissed.
        if (s.drawing || s.drawResult != null || s.noActivity || s.activity == null) return
        val newVal = !s.listening
        _uiState.update {
            it.copy(
                listening = newVal,
                toastMsg = if (newVal) "您现在可以摇一摇来开始抽奖" else null,
            )
        }
    }

    fun clearToast() = _uiState.update { it.copy(toastMsg = null) }
    fun showToast(msg: String) = _uiState.update { it.copy(toastMsg = msg) }

    fun openRules() = _uiState.update { it.copy(showRules = true) }
    fun closeRules() = _uiState.update { it.copy(showRules = false) }
    /**
     * Clearing the result is what lets toggleListening, onShakeDetected and draw proceed again.
     */
    fun clearDrawResult() = _uiState.update { it.copy(drawing = false, drawResult = null, lastWinPrizeId = null) }
    fun clearError() = _uiState.update { it.copy(error = null) }

    /** 监听设备摇一摇（由 UI 层触发） */
    fun onShakeDetected() {
        val s = _uiState.value
        // Shakes are ignored unless the user has switched listening on.
        if (!s.listening || s.drawing || s.drawResult != null) return
        draw()
    }

    fun draw() {
        val s = _uiState.value
        val activityId = s.activity?.id ?: return
        // These checks read the state before the coroutine sets drawing to true.
        if (s.drawing || s.drawResult != null) return

        viewModelScope.launch {
            _uiState.update { it.copy(drawing = true, error = null) }
            val res = apiService.drawLottery(activityId)
            if (res.isFailure) {
                _uiState.update { it.copy(drawing = false, error = res.exceptionOrNull()?.message ?: "抽奖失败") }
                return@launch
            }
            val data = res.getOrNull()?.data
            if (data == null) {
                // A success response without a body counts as an error, and no result is stored.
                _uiState.update { it.copy(drawing = false, error = "抽奖结果为空") }
                return@launch
            }
            _uiState.update {
                it.copy(
                    drawing = false,
                    drawResult = data,
                    lastWinPrizeId = data.prize?.id,
                )
            }
        }
    }
}
