/*
 * Wraps a FollowingViewModel as a no-argument function object whose invoke casts the stored
 * receiver and calls refreshDrawerFollowings on it.
 */
package com.welbenex.vision.app.ui.following

internal class RefreshDrawerFollowingsReference(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0,
    receiver,
    FollowingViewModel::class.java,
    "refreshDrawerFollowings",
    "refreshDrawerFollowings()V",
    0
), kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() {
        (receiver as FollowingViewModel).refreshDrawerFollowings()
    }
}
