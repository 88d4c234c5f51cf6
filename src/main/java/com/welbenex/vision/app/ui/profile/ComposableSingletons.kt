package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared, untracked composable lambda instances used by the profile screen:
 * one plain content lambda, three staggered grid item lambdas and one lazy list item lambda.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ProfileScreenKt` {
    /**
     * The number is the group key Compose records for this lambda, and each instance here uses a
     * distinct one. False marks it untracked, so one shared instance serves every call.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -44566044,
        false,
        `ComposableSingletons$ProfileScreenKt$1`.INSTANCE,
    ) as Function2<Composer, Int, Unit>

    /**
     * The cast picks the arity: scope receiver, Composer and the changed-flags Int, matching a
     * staggered grid item content slot.
     */
    internal val lambda_2: Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            801250044,
            false,
            `ComposableSingletons$ProfileScreenKt$2`.INSTANCE,
        ) as Function3<LazyStaggeredGridItemScope, Composer, Int, Unit>

    internal val lambda_3: Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -215514061,
            false,
            `ComposableSingletons$ProfileScreenKt$3`.INSTANCE,
        ) as Function3<LazyStaggeredGridItemScope, Composer, Int, Unit>

    internal val lambda_4: Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            85642394,
            false,
            `ComposableSingletons$ProfileScreenKt$4`.INSTANCE,
        ) as Function3<LazyStaggeredGridItemScope, Composer, Int, Unit>

    /**
     * Same shape as the grid item lambdas, but with a LazyItemScope receiver for a lazy list item.
     */
    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1938794745,
            false,
            `ComposableSingletons$ProfileScreenKt$5`.INSTANCE,
        ) as Function3<LazyItemScope, Composer, Int, Unit>
}
