/*
 * Holds one url string; if the key is absent it decodes as empty.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LifeLoginTicket(
    val url: String = ""
)
