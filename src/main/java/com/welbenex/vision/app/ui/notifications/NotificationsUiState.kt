/*
 * Holds everything the notifications screen shows: the loaded list, the next page to fetch,
 * loading and error status, and pending navigation targets from a tapped notification.
 */
package com.welbenex.vision.app.ui.notifications

import com.welbenex.vision.app.data.model.Notification

data class NotificationsUiState(
    val notifications: List<Notification> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isDataLoaded: Boolean = false,
    val error: String? = null,
    val navigateToPostStatsId: Int? = null,
    val navigateToPostStatsMetric: String? = null,
    val navigateToUserId: String? = null,
)
