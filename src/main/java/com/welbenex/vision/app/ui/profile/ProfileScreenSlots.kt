package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared, untracked composable lambda instances used by the profile screen:
 * one plain content lambda, three staggered grid item lambdas and one lazy list item lambda.
 */
@Suppress("UNCHECKED_CAST")
internal object ProfileScreenSlots {
    /**
     * The number is the group key Compose records for this lambda, and each instance here uses a
     * distinct one. False marks it untracked, so one shared instance serves every call.
     */
    internal val pageLoading: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -44566044,
        false,
        ProfilePageLoadingContent.INSTANCE,
    ) as Function2<Composer, Int, Unit>

    /**
     * The cast picks the arity: scope receiver, Composer and the changed-flags Int, matching a
     * staggered grid item content slot.
     * (Kept as ComposableLambda: Kotlin's checked cast of a ComposableLambda to Function3 fails, it
     * counts the lambda as a Function2; callers invoke it with the scope, Composer and changed flags.)
     */
    internal val emptyNotes: ComposableLambda =
        composableLambdaInstance(
            801250044,
            false,
            ProfileEmptyNotesContent.INSTANCE,
        )

    internal val emptyFavorites: ComposableLambda =
        composableLambdaInstance(
            -215514061,
            false,
            ProfileEmptyFavoritesContent.INSTANCE,
        )

    internal val gridLoadingMore: ComposableLambda =
        composableLambdaInstance(
            85642394,
            false,
            ProfileGridLoadingMoreContent.INSTANCE,
        )

    /**
     * Same shape as the grid item lambdas, but with a LazyItemScope receiver for a lazy list item.
     */
    internal val listLoadingMore: ComposableLambda =
        composableLambdaInstance(
            1938794745,
            false,
            ProfileListLoadingMoreContent.INSTANCE,
        )
}
