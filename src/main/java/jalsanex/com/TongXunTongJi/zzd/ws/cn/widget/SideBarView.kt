/*
 * Draws the letter list itself and maps touch positions to letter indexes. onDraw and onTouchEvent
 * both use the itemHeight and top geometry, so the drawn rows and the rows that are hit stay
 * aligned. touchedIndex, shared by both, holds the highlighted row and is cleared by setLetters
 * and when the finger lifts.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Vertical letter index bar. The letters are spread over the view's height (at most 16dp each,
 * centred); touching or dragging over them reports the letter under the finger, and lifting the
 * finger reports the end of the touch.
 */
class SideBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnLetterTouchListener {
        fun onLetterTouch(letter: String)
        fun onActionUp()
    }

    private var letters: List<String> = DEFAULT_LETTERS
    private var listener: OnLetterTouchListener? = null
    /**
     * -1 means no row is highlighted; because no clamped index equals it, the first DOWN always
     * reports a letter.
     */
    private var touchedIndex = -1
    private val density = resources.displayMetrics.density
    private val maxItemHeight = 16 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setLetters(letters: List<String>) {
        this.letters = letters
        touchedIndex = -1
        invalidate()
    }

    fun setOnLetterTouchListener(listener: OnLetterTouchListener?) {
        this.listener = listener
    }

    /**
     * With 27 letters at a density of 3 (16dp is 48px): an 810px view gives min(30, 48) = 30px
     * rows that fill it; a 1500px view gives 48px rows, 1296px in all, so top() is (1500-1296)/2 =
     * 102. Callers check for an empty list before this divides.
     */
    private fun itemHeight(): Float = minOf(height.toFloat() / letters.size, maxItemHeight)

    private fun top(): Float = (height - itemHeight() * letters.size) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val itemHeight = itemHeight()
        val top = top()
        // Shifting by half of ascent plus descent centres each glyph on the middle of its row
        // instead of sitting it on the baseline.
        val baselineShift = -(paint.descent() + paint.ascent()) / 2
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == touchedIndex) COLOR_TOUCHED else COLOR_NORMAL
            canvas.drawText(letter, width / 2f, top + itemHeight * i + itemHeight / 2 + baselineShift, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // In that 1500px example, y=160 gives (160-102)/48 = 1.2, so index 1 and "B";
                // touches above or below the letters clamp to the first or last letter.
                val index = ((event.y - top()) / itemHeight()).toInt().coerceIn(0, letters.size - 1)
                // Moving within one row sends nothing, so the listener gets each letter once per
                // pass.
                if (index != touchedIndex) {
                    touchedIndex = index
                    invalidate()
                    listener?.onLetterTouch(letters[index])
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchedIndex = -1
                invalidate()
                listener?.onActionUp()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private val DEFAULT_LETTERS = ('A'..'Z').map { it.toString() } + "#"
        private const val COLOR_NORMAL = 0xFF666666.toInt()
        private const val COLOR_TOUCHED = 0xFF165DFF.toInt()
    }
}
