/*
 * Swipe detection is split across two callbacks that share startX, startY and didIntercept. On
 * DOWN the origin is recorded. On MOVE, onInterceptTouchEvent decides whether to claim the
 * gesture. Once it is claimed, the RecyclerView routes the remaining events to onTouchEvent, which
 * measures the final distance on UP or CANCEL. The host must assign getCurrentAuthorId before
 * navigation can fire, because the default always yields null.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.OnItemTouchListener] that detects a leftward horizontal swipe
 * and fires [onNavigate] with the current video's author ID.
 *
 * Detection rules (all must be satisfied before firing):
 *  1. Leftward motion past [touchSlop] (prevents treating single taps as swipes).
 *  2. Horizontal displacement > 2× vertical displacement (rejects vertical scroll gestures).
 *  3. Total leftward displacement > [minSwipePx] (80 dp) — a real navigation, not a nudge.
 *
 * Once rules 1 and 2 are met during MOVE, `onInterceptTouchEvent` returns true and the
 * listener takes over the rest of the gesture; UP/CANCEL then decides whether to fire.
 *
 * If [getCurrentAuthorId] returns null, nothing happens.
 */
internal class SwipeToProfileListener(
    context: Context,
    private val onNavigate: (authorId: String) -> Unit,
) : RecyclerView.OnItemTouchListener {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * For example, at density 2.75 this is 80 × 2.75 = 220 px of leftward travel.
     */
    private val minSwipePx = (80 * context.resources.displayMetrics.density).toInt()
    private val horizontalDominanceFactor = 2f

    /**
     * This is read only at gesture end, so it returns whichever author is current when the finger
     * lifts.
     */
    var getCurrentAuthorId: () -> String? = { null }

    /**
     * Raw screen coordinates keep the deltas stable even if the list scrolls under the finger
     * during the gesture.
     */
    private var startX = 0f
    private var startY = 0f
    private var didIntercept = false

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.rawX
                startY = e.rawY
                // Clearing the flag here means a gesture that ended without UP or CANCEL cannot
                // leak its intercept state into the next one.
                didIntercept = false
            }
            MotionEvent.ACTION_MOVE -> {
                // After claiming the gesture, further moves keep returning true so the claim is
                // not given back.
                if (didIntercept) return true
                val dx = e.rawX - startX
                val dy = e.rawY - startY
                val adx = Math.abs(dx)
                val ady = Math.abs(dy)
                // Intercept only when motion is leftward AND horizontal-dominated.
                if (dx < -touchSlop && adx > horizontalDominanceFactor * ady) {
                    didIntercept = true
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // Events for gestures this listener never claimed are ignored.
        if (!didIntercept) return
        when (e.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // CANCEL is treated like UP, so a cancelled gesture that already passed the
                // threshold still fires.
                val totalLeftDelta = e.rawX - startX   // negative = leftward
                if (totalLeftDelta < -minSwipePx) {
                    val authorId = getCurrentAuthorId()
                    if (authorId != null) {
                        onNavigate(authorId)
                    }
                    // If null: silently drop.
                }
                // The flag is reset on both branches, including short swipes that do not fire.
                didIntercept = false
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
