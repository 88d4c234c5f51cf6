/*
 * Builds the header's title, subtitle and clock text from an optional greeting and a time state,
 * then draws them.
 */
package com.welbenex.vision.app.ui.greeting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.data.model.DailyGreetingPayload
import java.time.LocalTime
import java.time.format.DateTimeFormatter

internal class GreetingHeaderItem(
    private val greeting: DailyGreetingPayload?,
    private val randomFallbackSubtitle: String,
    private val currentTimeState: MutableState<LocalTime>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only a null greeting or a null title uses the fixed text; an empty title is kept as it
        // is.
        val title = greeting?.title ?: "分享打卡，开启美好的一天"
        // A null or blank subtitle, for example "  ", falls back to randomFallbackSubtitle.
        val subtitle = greeting?.subtitle?.ifBlank { randomFallbackSubtitle } ?: randomFallbackSubtitle
        // Reading the state here recomposes the header on each change; 14:05:09 renders as
        // "14:05:09" in 24-hour form.
        val formattedTime = currentTimeState.value.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

        GreetingHeader(
            title = title,
            subtitle = subtitle,
            formattedTime = formattedTime
        )
    }
}
