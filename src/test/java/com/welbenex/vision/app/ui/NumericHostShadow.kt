package com.welbenex.vision.app.ui

import android.net.InetAddresses
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Under Robolectric, InetAddresses.isNumericAddress resolves the name (the hosts file points the stand-in's names at
 * 127.0.0.1) and so calls every host numeric; the OSS SDK then refuses "https://<ip>" endpoints. This answers as a
 * device does: only IP literals are numeric.
 */
@Implements(InetAddresses::class)
class NumericHostShadow {
    companion object {
        @JvmStatic
        @Implementation
        fun isNumericAddress(address: String): Boolean = Regex("[0-9.]+").matches(address) || ':' in address
    }
}
