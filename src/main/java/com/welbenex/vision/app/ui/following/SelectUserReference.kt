/*
 * Wraps a FollowingViewModel as a one-argument function object taking a User; invoke casts the
 * stored receiver and passes that user to selectUser.
 */
package com.welbenex.vision.app.ui.following

import com.welbenex.vision.app.data.model.User

internal class SelectUserReference(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    FollowingViewModel::class.java,
    "selectUser",
    "selectUser(Lcom/welbenex/vision/app/data/model/User;)V",
    0
), kotlin.jvm.functions.Function1<User, Any?> {
    override fun invoke(user: User) {
        (receiver as FollowingViewModel).selectUser(user)
    }
}
