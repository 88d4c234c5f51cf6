/*
 * Reads the device's own phone number and reduces it to a bare 11-digit mainland China mobile
 * number. readNormalized checks the permission, reads the raw number through the API for the OS
 * level, then passes it to normalize; any failure along the way ends as null.
 */
package com.welbenex.vision.app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

object DevicePhoneNumber {

    /**
     * Android 8.0 (O) and later use READ_PHONE_NUMBERS for the number; older releases use
     * READ_PHONE_STATE.
     */
    fun requiredPermission(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Manifest.permission.READ_PHONE_NUMBERS
    } else {
        Manifest.permission.READ_PHONE_STATE
    }

    fun hasPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, requiredPermission()) == PackageManager.PERMISSION_GRANTED
    }

    fun readNormalized(context: Context): String? {
        if (!hasPermission(context)) return null
        val raw = readRaw(context) ?: return null
        return normalize(raw)
    }

    /**
     * For example, "+86 139 1234 5678" filters to "8613912345678", which has 13 digits, so "86" is
     * removed and "13912345678" matches.
     */
    fun normalize(raw: String): String? {
        var digits = raw.filter { it.isDigit() }
        if (digits.isEmpty()) return null
        // 去掉国家码前缀 0086 / 86
        if (digits.startsWith("0086") && digits.length > 4) {
            digits = digits.removePrefix("0086")
        } else if (digits.startsWith("86") && digits.length > 11) {
            // The length check leaves an 11-digit or shorter string as it is.
            digits = digits.removePrefix("86")
        }
        return if (CHINA_MOBILE_REGEX.matches(digits)) digits else null
    }

    /**
     * Returns null when the service, default subscription or number is missing or blank, or when
     * SecurityException is raised.
     */
    private fun readRaw(context: Context): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val sm = context.getSystemService(SubscriptionManager::class.java) ?: return null
                val subId = SubscriptionManager.getDefaultSubscriptionId()
                    .takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }
                    ?: return null
                sm.getPhoneNumber(subId).takeIf { it.isNotBlank() }
            } else {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    ?: return null
                @Suppress("DEPRECATION")
                tm.line1Number?.takeIf { it.isNotBlank() }
            }
        } catch (_: SecurityException) {
            null
        }
    }

    /**
     * Eleven digits: a leading 1, then 3 to 9, then nine more digits.
     */
    private val CHINA_MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")
}
