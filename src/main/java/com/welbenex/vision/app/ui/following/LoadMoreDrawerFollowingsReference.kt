/*
 * Wraps a FollowingViewModel as a no-argument function object whose invoke casts the stored
 * receiver and calls loadMoreDrawerFollowings on it.
 */
package com.welbenex.vision.app.ui.following

internal class LoadMoreDrawerFollowingsReference(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0,
    receiver,
    FollowingViewModel::class.java,
    "loadMoreDrawerFollowings",
    "loadMoreDrawerFollowings()V",
    0
), kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() {
        (receiver as FollowingViewModel).loadMoreDrawerFollowings()
    }
}
