package com.welbenex.vision.app.network

/**
 * Builds the app's User-Agent header value.
 */
fun buildUserAgent(versionName: String) = "Vision-App-Android/$versionName"
