/*
 * Maps stored gender codes to Chinese display labels and back. options gives the labels in male,
 * female, undisclosed order.
 */
package com.welbenex.vision.app.ui.profile

object ProfileEditGender {
    const val MALE = "male"
    const val FEMALE = "female"
    const val UNKNOWN = "unknown"

    val options: List<String> = listOf("男", "女", "保密")

    /**
     * Null or any unrecognised code shows as the undisclosed label.
     */
    fun toDisplay(value: String?): String = when (value) {
        MALE -> "男"
        FEMALE -> "女"
        else -> "保密"
    }

    /**
     * Any label that is neither male nor female, including the undisclosed one, maps to UNKNOWN.
     */
    fun fromDisplay(display: String): String = when (display) {
        "男" -> MALE
        "女" -> FEMALE
        else -> UNKNOWN
    }
}
