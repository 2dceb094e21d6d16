/*
 * Routes one shared ValueAnimator update callback to one of nine kinds of target, picking the
 * branch by actionId and casting target to the type that branch expects. Each branch reads the
 * animator's current value and pushes it into its target as a clip radius, scrim colour, progress,
 * alpha or background colour. A wrong actionId and target pairing fails with ClassCastException on
 * the first frame. Each branch that casts animatedValue also needs an animator of the matching
 * value type, Float or Int.
 */
package app.anim

import android.animation.ValueAnimator
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.drawable.AnimatedDrawable
import app.drawer.DrawerScrim
import app.graphics.FadingDrawable
import app.overlay.ViewOverlayProvider
import app.progress.ProgressHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.AnimatedCheckMarkView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.ScanFrameView
import com.google.android.material.internal.ClippableRoundedCornerLayout

/**
 * 通用AnimatorUpdateListener分发器（用于简单的动画更新逻辑）
 */
class AnimatorUpdateDispatcher(
    private val actionId: Int,
    private val target: Any?
) : android.animation.ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: android.animation.ValueAnimator) {
        when (actionId) {
            0 -> {
                val value = animation.animatedValue as Float
                val layout = target as ClippableRoundedCornerLayout
                // The bounds are passed back unchanged from the layout's current edges, so only
                // the corner radius follows the animation.
                layout.updateClipBoundsAndCornerRadius(
                    layout.left.toFloat(),
                    layout.top.toFloat(),
                    layout.right.toFloat(),
                    layout.bottom.toFloat(),
                    value
                )
            }
            1 -> {
                // 0x99000000 为基础遮罩色，按动画进度调整其透明度
                val color = J.a_2.e(-1728053248, j1.a_2.c(animation.animatedFraction, DrawerScrim.baseAlpha, 0))
                (target as DrawerLayout).setScrimColor(color)
            }
            // Cases 2 and 3 hand the whole animation to static update functions on those view
            // classes instead of reading a value here.
            2 -> AnimatedCheckMarkView.`updateProgress$lambda$0`(target as AnimatedCheckMarkView, animation)
            3 -> ScanFrameView.`_init_$lambda$0`(target as ScanFrameView, animation)
            4 -> {
                val value = animation.animatedValue as Float
                val dr = target as AnimatedDrawable
                // Skipping an equal value avoids a needless invalidate and redraw when consecutive
                // frames repeat the same progress.
                if (dr.progress != value) {
                    dr.progress = value
                    dr.invalidateSelf()
                }
            }
            5 -> {
                val value = animation.animatedValue as Float
                (target as ProgressHolder).setProgress(value)
            }
            6 -> {
                val alpha = animation.animatedValue as Float
                (target as ViewOverlayProvider).overlayView.setAlpha(alpha)
            }
            7 -> {
                val alpha = animation.animatedValue as Int
                // Alpha goes into the top byte and the low bits stay fixed, so alpha 128 gives
                // 0x80007AFF; any bits above the lowest eight would be shifted out of the Int.
                val color = alpha shl 24 or 0x7AFF
                (target as android.view.View).setBackgroundColor(color)
            }
            else -> {
                // This reads animatedValue, not the animator's own fraction, so the animator must
                // produce Floats in 0..1; for 0.5, 255 * 0.5 = 127.5 truncates to alpha 127.
                val animatedFraction = animation.animatedValue as Float
                val fadingDr = target as FadingDrawable
                fadingDr.overlayDrawable.setAlpha((255 * animatedFraction).toInt())
                fadingDr.alphaFraction = animatedFraction
            }
        }
    }
}
