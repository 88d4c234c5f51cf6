package com.welbenex.vision.app.ui.profile

import android.net.InetAddresses
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Under Robolectric android.net.InetAddresses takes every host for a numeric address, and the OSS SDK then refuses
 * its endpoint ("should not be format with https://ip"); this answers as the platform does.
 */
@Implements(InetAddresses::class)
class NumericAddressShadow {
    companion object {
        @JvmStatic
        @Implementation
        fun isNumericAddress(address: String): Boolean =
            address.matches(Regex("""\d{1,3}(\.\d{1,3}){3}""")) || (':' in address && address.all { it.isLetterOrDigit() || it in ":.%" })
    }
}
