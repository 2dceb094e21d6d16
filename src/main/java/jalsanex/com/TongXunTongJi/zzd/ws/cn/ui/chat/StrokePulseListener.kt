/*
 * Drives a GradientDrawable from an animator that must yield Int alpha values 0–255, tinting fill
 * and stroke with the same RGB.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

/** 圆+描边呼吸：每帧按 alpha 更新填充色与描边色，描边宽度恒定 */
internal class StrokePulseListener(
    private val drawable: GradientDrawable,
    private val strokeWidth: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val alpha = valueAnimator.getAnimatedValue() as Int
        // The fill gets a quarter-strength alpha: 255 gives 64, and 128 gives 128*64/255 = 32 with
        // integer division.
        val fillColor = (alpha * 64 / 255 shl 24) or 0x007AFF
        val strokeColor = (alpha shl 24) or 0x007AFF
        drawable.setColor(fillColor)
        // The stroke is drawn at half the given width, e.g. 5 becomes 2.
        val half = strokeWidth / 2
        drawable.setStroke(half, strokeColor)
    }
}
