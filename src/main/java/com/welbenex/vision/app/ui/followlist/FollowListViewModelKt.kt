/*
 * Integer constants that distinguish the follow list's following and followers tabs.
 */
@file:JvmName("FollowListViewModelKt")

package com.welbenex.vision.app.ui.followlist

const val FOLLOW_LIST_TAB_FOLLOWING = 0

const val FOLLOW_LIST_TAB_FOLLOWERS = 1
