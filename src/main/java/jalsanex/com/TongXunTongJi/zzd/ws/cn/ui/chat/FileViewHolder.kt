/*
 * Binds one file message row: optional time and sender, an avatar-loaded thumbnail, a type icon
 * from the file name's extension, a readable size and a send-state indicator. The name comes from
 * fileName or mediaPath through fileNameFromUrl. The size comes from fileSize or, failing that,
 * from a JSON content body. The holder keeps one rotation animator across rebinds, and clicks on
 * the thumbnail and the file area go to ChatItemFileClickListener with codes 0 and 1.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.google.gson.JsonParser
import java.util.Locale

/** 文件消息 ViewHolder */
class FileViewHolder(
    private val adapter: ChatMessageAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val timeView: TextView = view.findViewById(R.id.tvTime)
    /**
     * These nullable views may be missing from the inflated layout, so bind touches them only
     * through ?. or a null check.
     */
    val senderView: TextView? = view.findViewById(R.id.tvSender)
    val thumbnail: ImageView = view.findViewById(R.id.ivFileThumb)
    val fileTypeIcon: ImageView = view.findViewById(R.id.ivFileTypeIcon)
    val fileNameView: TextView = view.findViewById(R.id.tvFileName)
    val fileSizeView: TextView = view.findViewById(R.id.tvFileSize)
    val clickArea: View = view.findViewById(R.id.llFileClick)
    val loadingIcon: ImageView? = view.findViewById(R.id.ivFileLoading)
    val doneIcon: View? = view.findViewById(R.id.ivFileDone)
    val statusView: TextView? = view.findViewById(R.id.tvFileStatus)
    val progressBar: ProgressBar? = view.findViewById(R.id.pbFileProgress)

    /**
     * Created lazily on the first bind in the sending state and kept for the holder's lifetime, so
     * later binds reuse it instead of stacking animators.
     */
    private var rotateAnimator: android.animation.ObjectAnimator? = null

    /**
     * 绑定文件消息
     */
    fun bind(message: UiChatMessage, showTime: Boolean) {
        // Each view is set on both branches because the holder is recycled; dropping a branch
        // would leave the previous row's value showing.
        if (showTime) {
            timeView.visibility = View.VISIBLE
            timeView.text = adapter.formatTime(message.createdAtMillis)
            timeView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_666666))
        } else {
            timeView.visibility = View.GONE
        }

        val senderName = message.sendUserName
        // The sender line needs both a non-blank name and adapter.selectable to be true.
        if (!senderName.isNullOrBlank() && adapter.selectable) {
            senderView?.visibility = View.VISIBLE
            senderView?.text = senderName
        } else {
            senderView?.visibility = View.GONE
        }

        adapter.loadAvatar(thumbnail, message.avatarUrl)
        thumbnail.setOnClickListener(ChatItemFileClickListener(adapter, this, message, 0))

        val fileName = fileNameFromUrl(message.fileName) ?: fileNameFromUrl(message.mediaPath) ?: "未知文件"
        // Lower-casing makes the match case-insensitive, so report.PDF gets the PDF icon; only the
        // final suffix counts, so archive.pdf.zip gets the default icon.
        val lowerName = fileName.lowercase(Locale.getDefault())
        val iconRes = when {
            lowerName.endsWith(".pdf") -> R.drawable.ic_ppfile_pdf
            lowerName.endsWith(".doc") || lowerName.endsWith(".docx") -> R.drawable.ic_ppfile_word
            lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx") -> R.drawable.ic_ppfile_excel
            lowerName.endsWith(".ppt") || lowerName.endsWith(".pptx") -> R.drawable.ic_ppfile_ppt
            lowerName.endsWith(".txt") || lowerName.endsWith(".csv") || lowerName.endsWith(".rtf") -> R.drawable.ic_ppfile_txt
            lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ||
            lowerName.endsWith(".png") || lowerName.endsWith(".gif") ||
            lowerName.endsWith(".webp") || lowerName.endsWith(".bmp") -> R.drawable.ic_ppfile_image
            else -> R.drawable.ic_ppfile_default
        }
        fileTypeIcon.setImageResource(iconRes)

        fileNameView.text = fileName

        var sizeBytes = message.fileSize
        // The fallback runs only when fileSize is zero or negative and content looks like a JSON
        // object.
        if (sizeBytes <= 0) {
            val rawContent = message.content
            if (!rawContent.isNullOrBlank() && rawContent.trim().startsWith("{")) {
                try {
                    val root = JsonParser.parseString(rawContent).asJsonObject
                    // Tries "size", then "file_size", then file.file_size; a missing key moves to
                    // the next, while bad JSON, a JSON null, a non-numeric value or a non-object
                    // "file" throws and is swallowed, leaving sizeBytes unchanged.
                    sizeBytes = root.get("size")?.asLong ?: root.get("file_size")?.asLong ?: root.getAsJsonObject("file")?.get("file_size")?.asLong ?: 0L
                } catch (_: Exception) { }
            }
        }
        // Binary units: 1536 gives "1.5 KB" and 5242880 gives "5.0 MB"; String.format uses the
        // default locale, so the decimal separator may be a comma.
        val sizeText = when {
            sizeBytes <= 0 -> "未知大小"
            sizeBytes < 1024 -> "${sizeBytes} B"
            sizeBytes < 1024 * 1024 -> String.format("%.1f KB", sizeBytes / 1024.0)
            sizeBytes < 1024 * 1024 * 1024 -> String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0))
            else -> String.format("%.2f GB", sizeBytes / (1024.0 * 1024.0 * 1024.0))
        }
        fileSizeView.text = sizeText

        when (message.sendState) {
            1 -> {
                loadingIcon?.visibility = View.VISIBLE
                doneIcon?.visibility = View.GONE
                if (loadingIcon != null) {
                    if (rotateAnimator == null) {
                        rotateAnimator = android.animation.ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f).apply {
                            duration = 1000
                            repeatCount = android.animation.ObjectAnimator.INFINITE
                            interpolator = android.view.animation.LinearInterpolator()
                        }
                    }
                    // Skipping start while already running keeps a rebind during sending from
                    // restarting the rotation at 0.
                    if (rotateAnimator?.isRunning != true) {
                        rotateAnimator?.start()
                    }
                }
            }
            2 -> {
                loadingIcon?.visibility = View.GONE
                doneIcon?.visibility = View.VISIBLE
                // The animation is cancelled and the rotation reset because the same icon view is
                // reused by the next bind.
                rotateAnimator?.cancel()
                loadingIcon?.rotation = 0f
            }
            else -> {
                loadingIcon?.visibility = View.GONE
                doneIcon?.visibility = View.GONE
                rotateAnimator?.cancel()
                loadingIcon?.rotation = 0f
            }
        }

        if (statusView != null) {
            // The hint is trimmed, and a null or blank hint hides the view.
            val statusHint = message.statusHint?.trim().orEmpty()
            if (statusHint.isNotEmpty()) {
                statusView.visibility = View.VISIBLE
                statusView.text = statusHint
            } else {
                statusView.visibility = View.GONE
            }
        }

        clickArea.setOnClickListener(ChatItemFileClickListener(adapter, this, message, 1))
    }

    companion object {
        /**
         * 从 URL 提取文件名
         */
        fun fileNameFromUrl(url: String?): String? {
            // Drops the query and fragment, then keeps the text after the last slash; a string
            // with no slash is returned whole, and a trailing slash leaves a blank result and so
            // null.
            if (url.isNullOrBlank()) return null
            return url.substringBefore('?').substringBefore('#').substringAfterLast('/')
                .takeIf { it.isNotBlank() }
        }
    }
}
