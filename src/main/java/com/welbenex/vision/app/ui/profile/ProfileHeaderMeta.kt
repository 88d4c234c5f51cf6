/*
 * Decides whether the profile bio placeholder shows and builds the gender/age chips, with
 * profileMetaTags using ageYears to turn a yyyy-MM-dd birthday into whole years.
 */
package com.welbenex.vision.app.ui.profile

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeParseException

const val PROFILE_BIO_PLACEHOLDER = "点击添加介绍，让大家认识你..."
const val PROFILE_ADD_AGE_TAG = "+ 添加性别/年龄等标签"

/** 作者简介占位：空且本人才显示 */
fun showsBioPlaceholder(bio: String?, isOwnProfile: Boolean): Boolean {
    return isOwnProfile && bio.isNullOrBlank()
}

/** 由 [birthday] = yyyy-MM-dd 算周岁；解析失败返回 null */
fun ageYears(birthday: String?, today: LocalDate): Int? {
    val trimmed = birthday?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val dob = try {
        LocalDate.parse(trimmed)
    } catch (e: DateTimeParseException) {
        return null
    }
    if (dob.isAfter(today)) return null
    return Period.between(dob, today).years
}

/** 性别 + 年龄标签 */
fun profileMetaTags(
    gender: String?,
    birthday: String?,
    isOwnProfile: Boolean,
    today: LocalDate,
    age: Int? = null,
): List<ProfileMetaTag> {
    val out = ArrayList<ProfileMetaTag>()
    // Gender values other than exactly male or female, null included, add no chip.
    when (gender) {
        "male" -> out.add(ProfileMetaTag("男", false))
        "female" -> out.add(ProfileMetaTag("女", false))
    }
    // A parsed birthday wins over age, and a negative age is dropped; birthday 2000-06-01 on
    // 2024-05-31 gives 23.
    val a = ageYears(birthday, today) ?: age?.takeIf { it >= 0 }
    if (a != null) {
        out.add(ProfileMetaTag("${a}岁", false))
        // With an age chip present, the edit chip is skipped even when gender is absent.
        return out
    }
    if (isOwnProfile) {
        out.add(ProfileMetaTag("+ 添加性别/年龄等标签", opensEdit = true))
    }
    return out
}
