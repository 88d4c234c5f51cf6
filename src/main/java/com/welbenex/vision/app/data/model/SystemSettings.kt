package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing sections in the serialized input decode to default
 * settings instead of failing.
 */
@Serializable
data class SystemSettings(
    val post: PostSettings = PostSettings(),
    val android: AndroidSettings = AndroidSettings()
) {
    /** Android-side settings; the client reads none of its fields, so "{}" decodes. */
    @Serializable
    class AndroidSettings
}
