/*
 * Plays a heart pop on two caller-owned Animatables: playHeartAnimation resets both, launches
 * heartAlphaPulse so opacity rises alongside the scale spring, then holds and fades out.
 */
package com.welbenex.vision.app.ui.videodetail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 弹心动画：重置后缩放弹回原大小，透明度由 [heartAlphaPulse] 并行处理；停留 600ms 后淡出 400ms。 */
internal suspend fun playHeartAnimation(
    scope: CoroutineScope,
    heartAlpha: Animatable<Float, AnimationVector1D>,
    heartScale: Animatable<Float, AnimationVector1D>,
) {
    // Snapping cancels any running animation on each Animatable, so a repeated trigger restarts
    // cleanly from invisible and small.
    heartAlpha.snapTo(0f)
    heartScale.snapTo(0.2f)

    // Launched rather than awaited, so the 150ms fade-in overlaps the spring.
    scope.launch { heartAlphaPulse(heartAlpha) }

    heartScale.animateTo(
        targetValue = 1f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
    )

    delay(600L)

    // Starting this animation cancels the pulse if it is still running.
    heartAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 400),
    )
}

/** 透明度快速升到不透明，与缩放同时进行；淡出由 [playHeartAnimation] 在停留后完成。 */
internal suspend fun heartAlphaPulse(heartAlpha: Animatable<Float, AnimationVector1D>) {
    heartAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 150),
    )
}
