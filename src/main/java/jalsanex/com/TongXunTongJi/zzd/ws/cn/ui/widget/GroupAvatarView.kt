package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import chat.ChatActionLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget

/**
 * 群头像：将成员头像拼成宫格（最多展示 9 人）。
 * 每个单元格通过圆角路径裁剪，支持 OSS 签名 URL 解析与 Glide 异步加载。
 */
class GroupAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    internal var avatarUrls: List<String> = emptyList()
    private var urlKeys: List<String> = emptyList() // 用于快速比较
    internal val bitmaps = mutableListOf<Bitmap?>()

    // 跟踪待取消的 Glide 请求
    internal val pendingTargets = mutableListOf<CustomTarget<Bitmap>>()

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.surface_ghost)
        style = Paint.Style.FILL
    }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    private val outerRadius = 8f * resources.displayMetrics.density  // 外边框圆角
    internal val cellRadius = 3f * resources.displayMetrics.density    // 单元格圆角
    private val cellSpacing = 2f * resources.displayMetrics.density   // 格子间距 2dp
    private val padding = 4f * resources.displayMetrics.density       // 内边距 4dp

    /**
     * 设置群成员头像 URL 列表，最多展示 9 个。
     */
    fun setAvatars(urls: List<String>?) {
        // Blank entries are dropped before take(9), so they do not lower the count while valid
        // entries remain after them (one blank among ten entries still gives nine
        // cells).
        val newUrls = urls?.filter { it.isNotBlank() }?.take(9)?.map { it.trim() } ?: emptyList()
        
        // 1. 快速比较：如果 Key 列表完全一致，则直接返回
        val newKeys = newUrls.map { url -> url.substringBefore('?').substringBefore('#') }
        // Keys ignore the query and fragment, so a re-signed URL for the same object does not
        // reload. A first call with an empty list returns here without invalidating.
        if (newKeys == urlKeys) return

        // 2. 取消上一组未完成的加载请求
        pendingTargets.forEach { target ->
            Glide.with(context).clear(target)
        }
        pendingTargets.clear()

        avatarUrls = newUrls
        urlKeys = newKeys
        
        // 初始化 bitmaps 列表，保持与 avatarUrls 大小一致
        bitmaps.clear()
        bitmaps.addAll(List(avatarUrls.size) { null })

        // The captured reference is compared by identity; any later setAvatars assigns a new list,
        // which marks this batch stale.
        val currentUrls = avatarUrls
        avatarUrls.forEachIndexed { index, url ->
            // ChatActionLambda kind 0 loads the cell into an AvatarCellTarget. Targets are tracked
            // only after signing returns, so a later setAvatars cancels only targets whose signing
            // has already returned.
            OssUrlSigner.resolveUrl(context, url) { ChatActionLambda(this, currentUrls, index, 0)(it) }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 强制正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = avatarUrls.size
        if (count == 0) {
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), outerRadius, outerRadius, backgroundPaint)
            return
        }

        // 根据人数确定网格 (行数, 列数)
        val (rows, cols) = when {
            count == 1 -> 1 to 1
            // Three members use the 2×2 grid; the single member in the second row is centred.
            count <= 4 -> 2 to 2
            count <= 6 -> 2 to 3
            else -> 3 to 3   // ≤9人 → 3×3 宫格
        }

        val availableW = width - padding * 2
        val availableH = height - padding * 2
        val totalGap = cellSpacing * (cols - 1)
        val totalGapH = cellSpacing * (rows - 1)
        // With density 1 and a 100px width, availableW is 92; three columns leave 92 − 4 = 88, so
        // cellW ≈ 29.3.
        val cellW = (availableW - totalGap) / cols
        val cellH = (availableH - totalGapH) / rows

        // 1. 绘制外边框圆角背景
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), outerRadius, outerRadius, backgroundPaint)

        // 2. 绘制头像
        for (i in 0 until count) {
            val col = i % cols
            val row = i / cols
            // Only the last row can be short. For count 7 in 3×3, row 2 holds 7 − 6 = 1 item,
            // shifted right by one full cell plus spacing.
            val itemsInRow = if (row == rows - 1) count - row * cols else cols

            // 最后一行居中（如 3 人在 2 列布局中第二行只有 1 人，居中显示）
            // 当前行不满时，按空缺格子数的一半整体右移
            val rowStartOffset = if (itemsInRow < cols) {
                (cellW + cellSpacing) * (cols - itemsInRow) / 2
            } else {
                0f
            }

            val l = padding + rowStartOffset + (cellW + cellSpacing) * col
            val t = padding + (cellH + cellSpacing) * row
            val r = l + cellW
            val b = t + cellH

            val bitmap = bitmaps.getOrNull(i)

            // Cells still loading or cleared draw nothing and show the background.
            if (bitmap != null) {
                val destRect = RectF(l, t, r, b)
                canvas.save()
                val clipPath = Path().apply {
                    addRoundRect(destRect, cellRadius, cellRadius, Path.Direction.CW)
                }
                canvas.clipPath(clipPath)
                canvas.drawBitmap(bitmap, null, destRect, bitmapPaint)
                // restore drops the clip so the next cell is not limited to this one's rounded
                // rect.
                canvas.restore()
            }
        }
    }
}
