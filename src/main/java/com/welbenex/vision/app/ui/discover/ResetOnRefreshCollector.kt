/*
 * Bumps gridResetKey once per user refresh: a NotLoading state right after Loading, while
 * pendingUserRefresh is true, increments the key and clears the flag.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import androidx.paging.LoadState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ResetOnRefreshCollector<T>(
    private val previouslyLoading: Ref.BooleanRef,
    private val pendingUserRefresh: MutableState<Boolean>,
    private val gridResetKey: MutableState<Int>
) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        val isLoading = value is LoadState.Loading
        if (previouslyLoading.element && value is LoadState.NotLoading && pendingUserRefresh.value) {
            gridResetKey.value = gridResetKey.value + 1
            pendingUserRefresh.value = false
        }
        // This is set after the check so each test sees the previous emission. An Error state ends
        // loading without a reset.
        previouslyLoading.element = isLoading
    }
}
