/*
 * Stores the button's dock side and vertical ratio, then moves it to the given target. Y is stored
 * as a ratio rather than in pixels.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

import com.welbenex.vision.app.data.store.AiFabPositionStore

internal suspend fun saveAndAnimateFabPosition(
    positionState: AiFabPositionState,
    targetX: Float,
    targetY: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    parentHeight: Float,
    topPaddingPx: Float,
    bottomPaddingPx: Float,
    fabHeightPx: MutableFloatState,
) {
    // A stored yRatio is kept as it is; only when it is null is one derived from targetY and the
    // paddings.
    AiFabPositionStore.savePosition(
        aiFabDockSideStorageValue(positionState.dockSide),
        positionState.yRatio ?: ratioFromY(
            topPaddingPx,
            parentHeight,
            bottomPaddingPx,
            fabHeightPx,
            targetY,
        ),
    )
    // Because animateTo suspends, X slides over 220 ms first and Y follows over 180 ms, both after
    // the save call.
    offsetX.animateTo(targetX, tween(durationMillis = 220))
    offsetY.animateTo(targetY, tween(durationMillis = 180))
}
