package com.welbenex.vision.app.ui.login

import kotlin.text.Regex

/** 中国大陆手机号正则：以 1 开头，第二位 3-9，共 11 位 */
private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")
