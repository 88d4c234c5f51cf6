/*
 * Increments the grid reset key and clears the pending user refresh when a Loading state is
 * followed by NotLoading while that refresh is pending.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.runtime.MutableState
import androidx.paging.LoadState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class DiscoverPostsGridLoadStateCollector(
    private val previouslyLoading: Ref.BooleanRef,
    private val pendingUserRefresh: MutableState<Boolean>,
    private val gridResetKey: MutableState<Int>
): FlowCollector<LoadState> {
    override suspend fun emit(state: LoadState) {
        val loading = state is LoadState.Loading
        if (previouslyLoading.element && state is LoadState.NotLoading && pendingUserRefresh.value) {
            // A user-requested refresh has finished loading: bump the grid key and clear the request
            gridResetKey.value++
            pendingUserRefresh.value = false
        }
        // Saved after the check so each emission compares against the previous one; an Error state
        // sets it false without bumping the key.
        previouslyLoading.element = loading
    }
}
