/*
 * Lists the preset profile cover images by file name and builds their full addresses under one
 * shared base.
 */
package com.welbenex.vision.app.ui.profile

object ProfileCoverPresets {
    const val BASE_URL = "https://cdn.example/sys_profile_cover/"

    val fileNames: List<String> = listOf(
        "03795c1a-e9a3-487e-851f-738b0371861a.jpg",
        "3fd9555b-c11d-4a43-95f6-fee63f52eb06.jpg",
        "9713d889-58b2-4537-bc46-7aa89c8af730.jpg",
        "a44cee3f-defe-4437-8e56-56aecd14d8fd.jpg",
        "a7882623-5558-4658-8ff3-2333bdc601a3.jpg",
        "db29f4c2-57b6-45fc-b002-1117eebf590d.jpg",
    )

    /**
     * Built once when the object is first used, in the same order as fileNames.
     */
    val urls: List<String> = fileNames.map { BASE_URL + it }
}
