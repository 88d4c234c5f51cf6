/*
 * Holds suggested strings; a missing data key gives empty list.
 */
package com.welbenex.vision.app.network

import kotlinx.serialization.Serializable

@Serializable
data class AiSuggestedResponse(val data: List<String> = emptyList())
