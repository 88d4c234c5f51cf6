/*
 * Serializable root of app settings; a missing system field decodes to a default SystemSettings.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppSettings(
    val system: SystemSettings = SystemSettings()
)
