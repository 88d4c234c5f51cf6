/*
 * Immutable blogger record; avatarKey is optional and defaults to null when not given.
 */
package com.welbenex.vision.app.data.model

data class Blogger(
    val id: String,
    val nickname: String,
    val avatarUrl: String,
    val avatarKey: String? = null
)
