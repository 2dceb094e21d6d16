/*
 * Shows the records of a forwarded chat history in a vertical list backed by ForwardDetailAdapter.
 * onCreate reads a title and a JSON string from the intent, parses the nested record array and
 * binds the list. The internal methods preview, download and load media for records. An image is
 * sized from its decoded bounds within a limit taken from the screen width, and is served from
 * ChatMediaCache when present. Otherwise its URL is first resolved through OssUrlSigner, whose
 * callback objects carry on the work.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.JsonParser
import java.io.File
import java.util.Locale

class ForwardDetailActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CONTENT_JSON = "content_json"
        private const val EXTRA_TITLE = "title"

        /**
         * Static close handler, wired to iv_close; it only finishes the activity.
         */
        @JvmStatic
        fun onCloseClick(activity: ForwardDetailActivity, view: View) {
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_detail)

        // Apply system bar insets to the root view
        val rootView = findViewById<View>(R.id.root_detail)
        rootView?.let { applySystemBarInsets(it) }

        findViewById<View>(R.id.iv_close).setOnClickListener { onCloseClick(this, it) }

        val title = intent.getStringExtra(EXTRA_TITLE) ?: "聊天记录"
        findViewById<TextView>(R.id.tv_title).text = title

        // Without this extra, the activity stays open with an empty list that has no adapter.
        val json = intent.getStringExtra(EXTRA_CONTENT_JSON) ?: return
        val records = parseRecords(json)

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = ForwardDetailAdapter(this, records)
    }

    private fun parseRecords(json: String): List<ForwardRecord> {
        val list = mutableListOf<ForwardRecord>()
        // The extra is an object whose content field is itself a JSON string holding the record
        // array, so it is parsed twice. A malformed element ends the loop and keeps the records
        // parsed so far. Missing fields default to 0, empty text or a msgType of 1; for example
        // {"uid":5} yields uid 5, fileType 0 and msgType 1.
        try {
            val root = JsonParser.parseString(json).asJsonObject
            val contentStr = root.get("content")?.asString ?: return list
            val arr = JsonParser.parseString(contentStr).asJsonArray
            for (el in arr) {
                val obj = el.asJsonObject
                // file is optional; without it, fileType is 0 and filePath is null.
                val file = obj.get("file")?.asJsonObject
                list.add(ForwardRecord(
                    fileType = file?.get("type")?.asInt ?: 0,
                    filePath = file?.get("file_path")?.asString,
                    uid = obj.get("uid")?.asInt ?: 0,
                    name = obj.get("name")?.asString ?: "",
                    avatar = obj.get("avatar")?.asString,
                    msgType = obj.get("msg_type")?.asInt ?: 1,
                    content = obj.get("content")?.asString ?: ""
                ))
            }
        } catch (_: Exception) {}
        return list
    }

    internal fun previewFile(fileUrl: String, fileName: String) {
        // Takes the text after the last dot, lowercased, so "a.PDF" gives "pdf" and opens the
        // document preview with the unresolved URL. Images resolve the URL for UiCallbackLambda
        // with code 3, and any other type, including a name without a dot, resolves it for
        // ForwardFileLambda.
        val type = fileName.substringAfterLast('.', "").lowercase()
        when (type) {
            "jpg", "jpeg", "png", "gif", "webp", "bmp" -> {
                OssUrlSigner.resolveUrl(this, fileUrl, callback = UiCallbackLambda(3, fileUrl, this))
            }
            "pdf", "doc", "docx", "txt", "xls", "xlsx" -> DocPreviewLauncher.openDocPreview(this, fileUrl, fileName)
            else -> OssUrlSigner.resolveUrl(this, fileUrl, callback = ForwardFileLambda(fileUrl, this, fileName))
        }
    }

    internal fun downloadFile(fileUrl: String, fileName: String) {
        // Only the part after the last slash is shown in the toast and passed on to the download
        // callback.
        val displayName = fileName.substringAfterLast('/')
        ToastUtils.showText(this, "开始下载: $displayName")
        OssUrlSigner.resolveUrl(this, fileUrl, callback = ForwardDownloadLambda(fileUrl, displayName, this))
    }

    internal fun loadImage(imageView: ImageView, urlOrPath: String?) {
        if (urlOrPath.isNullOrBlank()) {
            imageView.setImageResource(R.drawable.ic_image_placeholder)
            return
        }
        // The tag records the URL this view last showed. When it differs, the old Glide request is
        // cleared and the view is emptied, retagged and reset to the default square, and branch 3
        // of ChatTaskRunnable later checks this tag before touching the view.
        val tagUrl = imageView.getTag(R.id.tag_image_url_hash) as? String
        if (tagUrl != urlOrPath) {
            try { com.bumptech.glide.Glide.with(imageView).clear(imageView) } catch (_: Exception) {}
            imageView.setImageDrawable(null)
            imageView.setTag(R.id.tag_image_url_hash, urlOrPath)
            applyDefaultMediaSize(imageView)
        }
        // A cache hit is re-measured on every call, but Glide reloads it only when the URL
        // changed, so rebinding the same URL does not restart the load.
        val cachedFile = ChatMediaCache.getCachedImageFileIfExists(imageView.context, urlOrPath)
        if (cachedFile != null) {
            applyMediaSizeFromFile(imageView, cachedFile)
            if (tagUrl != urlOrPath) {
                Glide.with(imageView)
                    .load(cachedFile)
                    .placeholder(R.drawable.ic_image_placeholder)
                    .centerCrop()
                    .into(imageView)
            }
        } else {
            // On a cache miss, the URL is resolved asynchronously, and the callback with code 3
            // carries the view and the URL onward.
            OssUrlSigner.resolveUrl(imageView.context, urlOrPath,
                callback = ChatFileActionLambda(imageView, urlOrPath, this, 3))
        }
    }

    private fun applyDefaultMediaSize(imageView: ImageView) {
        val size = getImageMaxWidth()
        imageView.layoutParams = imageView.layoutParams.apply {
            width = size
            height = size
        }
    }

    internal fun applyMediaSizeFromFile(imageView: ImageView, file: File) {
        // Decodes only the image bounds, so no bitmap is allocated; unreadable files give
        // non-positive sizes and fall back to the default square.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, opts)
        val imgW = opts.outWidth
        val imgH = opts.outHeight
        if (imgW <= 0 || imgH <= 0) {
            applyDefaultMediaSize(imageView)
            return
        }
        applyMediaSize(imageView, imgW, imgH)
    }

    private fun applyMediaSize(imageView: ImageView, imgW: Int, imgH: Int) {
        val dm = imageView.resources.displayMetrics
        val minSide = (100f * dm.density).toInt()
        val maxWidth = getImageMaxWidth()
        val maxHeight = (360f * dm.density).toInt()
        val w: Int
        val h: Int
        // With density 2 and a 1080px screen: maxWidth 936, minSide 200 and maxHeight 720. A
        // 1600x900 image gets 936 by 526. A 600x1200 image gets a height of min(720, 1872) = 720
        // and a width of 360.
        if (imgW >= imgH) {
            w = maxWidth
            h = ((w.toFloat() * imgH.toFloat() / imgW).toInt()).coerceIn(minSide, maxHeight)
        } else {
            h = maxHeight.coerceAtMost(((maxWidth.toFloat() * imgH.toFloat() / imgW).toInt()))
            w = ((h.toFloat() * imgW.toFloat() / imgH).toInt()).coerceIn(minSide, maxWidth)
        }
        val lp = imageView.layoutParams
        // Skips assigning layoutParams when the size is unchanged, which avoids requesting a
        // needless relayout.
        if (lp.width == w && lp.height == h) return
        lp.width = w
        lp.height = h
        imageView.layoutParams = lp
    }

    private fun getImageMaxWidth(): Int {
        val dm = resources.displayMetrics
        // Screen width minus 72dp; for example, 1080px at density 2 gives 936px.
        return dm.widthPixels - (72 * dm.density).toInt()
    }

    /**
     * 获取文件类型图标
     */
    internal fun getFileIcon(fileName: String?): Int {
        // A null name becomes empty and gets the unknown icon; matching is by suffix after
        // lowercasing, so "A.DOCX" gets the Word icon.
        val name = (fileName ?: "").lowercase(Locale.getDefault())
        return when {
            name.endsWith(".pdf") -> R.drawable.ic_file_pdf
            name.endsWith(".doc") || name.endsWith(".docx") -> R.drawable.ic_file_word
            name.endsWith(".xls") || name.endsWith(".xlsx") -> R.drawable.ic_file_excel
            name.endsWith(".ppt") || name.endsWith(".pptx") -> R.drawable.ic_file_ppt
            name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".rtf") -> R.drawable.ic_file_text
            name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp") -> R.drawable.ic_file_image
            else -> R.drawable.ic_file_unknown
        }
    }

    /**
     * 获取 MIME 类型
     */
    internal fun getMimeType(fileName: String): String {
        // An extension that is unlisted or missing, such as webp or bmp, gives the wildcard type.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "txt" -> "text/plain"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            else -> "*/*"
        }
    }
}
