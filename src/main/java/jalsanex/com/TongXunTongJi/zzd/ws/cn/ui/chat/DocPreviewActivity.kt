/*
 * Shows a document inside the app. onCreate reads a URL and a name from the intent and picks a
 * DocType from the name's extension. A local path loads straight into a DocFragment, while a
 * remote address goes to OssUrlSigner with UiCallbackLambda. Downloads run on a plain Thread in
 * runDownloadAndPreview, which writes the body into the cache directory and posts every result or
 * error back with runOnUiThread. Three views share the screen (loading, error and fragment
 * container), switched by showDocLoading, showError and loadDocFragment, and onDestroy removes the
 * downloaded copy.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.seapeak.docviewer.DocFragment
import com.seapeak.docviewer.DocType
import com.seapeak.docviewer.DocumentArgs
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 文档预览页面
 * 下载文档后使用 DocFragment 加载展示
 * 支持 Word/Excel/PPT/PDF/TXT
 */
class DocPreviewActivity : BaseActivity() {

    /**
     * Both are set in onCreate before any loading starts. A missing name falls back to the title
     * text, which has no dot and so is reported as an unsupported format.
     */
    lateinit var fileUrl: String
    lateinit var fileName: String
    /**
     * Holds only a finished, non-empty download; local files passed in are never stored here, so
     * onDestroy deletes only cache copies.
     */
    private var cachedFile: File? = null

    /**
     * Built on the first download, so previewing a local file never creates a client.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    // Views
    private lateinit var flContainer: View
    private lateinit var llLoading: View
    private lateinit var llError: View

    companion object {
        private const val TAG = "DocPreviewActivity"
        private const val EXTRA_FILE_URL = "file_url"
        private const val EXTRA_FILE_NAME = "file_name"
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_preview)

        // A missing URL becomes empty, which loadDocument reports as an error instead of failing.
        fileUrl = intent.getStringExtra(EXTRA_FILE_URL) ?: ""
        fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: "文档预览"

        // initViews must run first because loadDocument and the error helpers write to the views
        // it binds.
        initViews()
        loadDocument()
    }

    private fun initViews() {
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_title).text = filterFileName(fileName)
        flContainer = findViewById(R.id.fl_container)
        llLoading = findViewById(R.id.ll_loading)
        llError = findViewById(R.id.ll_error)

        findViewById<View>(R.id.btn_open_external).setOnClickListener {
            openWithExternalApp()
        }
    }

    /**
     * 截断文件名，保留扩展名，最多显示 maxLength 字符
     */
    private fun filterFileName(fileName: String, maxLength: Int = 20): String {
        // Example: "quarterly_report_final.docx" is 27 chars with the dot at 22; ".docx" leaves 20
        // - 5 - 3 = 12, giving "quarterly_re....docx" of exactly 20 chars.
        if (fileName.length <= maxLength) return fileName

        val dotIndex = fileName.lastIndexOf('.')
        // No dot (-1), a leading dot or a trailing dot all count as no extension.
        if (dotIndex <= 0 || dotIndex >= fileName.length - 1) {
            // 没有扩展名，直接截断
            return fileName.take(maxLength - 3) + "..."
        }

        val extension = fileName.substring(dotIndex)
        val nameWithoutExt = fileName.substring(0, dotIndex)
        val availableLength = maxLength - extension.length - 3 // 3 for "..."

        // availableLength drops to 0 or below when the extension is 17 chars or more, and then the
        // whole name is cut plainly.
        return if (availableLength > 0) {
            nameWithoutExt.take(availableLength) + "..." + extension
        } else {
            fileName.take(maxLength - 3) + "..."
        }
    }

    private fun loadDocument() {
        if (fileUrl.isBlank()) {
            showError("文件地址为空")
            return
        }

        // A name without a dot yields an empty extension, which falls to the unsupported branch.
        val fileExtension = fileName.substringAfterLast('.', "").lowercase(Locale.getDefault())
        val docType = when (fileExtension) {
            "pdf" -> DocType.PDF
            "doc", "docx" -> DocType.WORD
            "ppt", "pptx" -> DocType.PPT
            "xls", "xlsx" -> DocType.EXCEL
            "txt" -> DocType.TXT
            else -> {
                showError("不支持的文件格式")
                return
            }
        }

        showDocLoading()

        // 不以 / 或 file:// 开头的地址先解析签名 URL 再下载
        if (!fileUrl.startsWith("/") && !fileUrl.startsWith("file://")) {
            OssUrlSigner.resolveUrl(this, fileUrl, callback = UiCallbackLambda(2, this, docType))
            return
        }

        // 处理 file:// 前缀
        val actualPath = if (fileUrl.startsWith("file://")) {
            fileUrl.removePrefix("file://")
        } else {
            fileUrl
        }

        // 检查是否是本地文件
        val localFile = File(actualPath)
        // A zero-length file is treated the same as an absent one.
        if (localFile.exists() && localFile.length() > 0) {
            AppLogger.d(TAG, "Using local file: $actualPath")
            runOnUiThread { loadDocFragment(actualPath, docType) }
        } else {
            runOnUiThread { showLocalMissingError() }
        }
    }

    /**
     * The blocking OkHttp execute call must stay off the main thread, so the work runs on a new
     * Thread.
     */
    internal fun downloadAndPreview(url: String, docType: DocType) {
        Thread { runDownloadAndPreview(url, docType) }.start()
    }

    fun runDownloadAndPreview(url: String, docType: DocType) {
        try {
            // The initializer still refers to the activity's cacheDir, since a local val is not in
            // scope in its own initializer.
            val cacheDir = File(cacheDir, "doc_preview")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            // Keeps the text after the last slash as the file name; the same name overwrites an
            // earlier download.
            val fileName = this.fileName.substringAfterLast('/')
            val destFile = File(cacheDir, fileName)

            AppLogger.d(TAG, "Downloading to: ${destFile.absolutePath}")

            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).execute()

            // response.code stays readable after close, so the error text can still show it.
            if (!response.isSuccessful) {
                response.close()
                runOnUiThread { showHttpError(response) }
                return
            }

            // Streams the body in 8192-byte chunks, counting bytes only for the log; the elvis
            // branch handles a response with no body.
            response.body?.byteStream()?.use { inputStream ->
                FileOutputStream(destFile).use { outputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Long = 0
                    var read: Int

                    while (inputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                        bytesRead += read
                    }
                    outputStream.flush()
                    AppLogger.d(TAG, "Downloaded $bytesRead bytes")
                }
            } ?: run {
                runOnUiThread { showEmptyResponseError() }
                return
            }

            val fileSize = destFile.length()
            AppLogger.d(TAG, "Saved file size: $fileSize bytes")

            // A body that was present but empty leaves a zero-length file, which is rejected here.
            if (fileSize == 0L) {
                runOnUiThread { showEmptyFileError() }
                return
            }

            cachedFile = destFile

            // Every view change goes through runOnUiThread because this method runs on the worker
            // thread.
            runOnUiThread {
                loadDownloadedFile(destFile, docType)
            }

        } catch (e: Exception) {
            // Any network or file exception ends in the error view instead of escaping the thread.
            AppLogger.e(TAG, "下载文档失败", e)
            runOnUiThread { showDownloadError(e) }
        }
    }

    /**
     * 加载已下载的文件
     */
    private fun loadDownloadedFile(destFile: File, docType: DocType) {
        try {
            val localPath = destFile.absolutePath
            loadDocFragment(localPath, docType)
        } catch (e: Exception) {
            AppLogger.e(TAG, "加载文档失败", e)
            showError("加载失败: ${e.message}")
        }
    }

    /**
     * 显示 HTTP 错误
     */
    fun showHttpError(response: Response) {
        showError("下载失败: ${response.code}")
    }

    fun showLocalMissingError() {
        showError("本地文件不存在或已被删除")
    }

    /**
     * 显示空响应错误
     */
    fun showEmptyResponseError() {
        showError("下载失败: 响应体为空")
    }

    /**
     * 显示空文件错误
     */
    fun showEmptyFileError() {
        showError("下载失败: 文件为空")
    }

    /**
     * 显示下载错误
     */
    fun showDownloadError(e: Exception) {
        showError("下载失败: ${e.message}")
    }

    /**
     * Runs on the UI thread, both for local files and after a download.
     */
    fun loadDocFragment(localPath: String, docType: DocType) {
        hideDocLoading()
        flContainer.visibility = View.VISIBLE

        AppLogger.d(TAG, "Loading document from local path: $localPath")

        val docArgs = DocumentArgs(localPath, docType)

        val docFragment = DocFragment(docArgs)

        // replace swaps out any earlier fragment; commitAllowingStateLoss lets the commit go
        // through even if state was saved while the download ran.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, docFragment)
            .commitAllowingStateLoss()
    }

    private fun showDocLoading() {
        llLoading.visibility = View.VISIBLE
        llError.visibility = View.GONE
        flContainer.visibility = View.GONE
    }

    private fun hideDocLoading() {
        llLoading.visibility = View.GONE
    }

    /**
     * Hides loading and content so only the message shows; later calls just overwrite the text.
     */
    private fun showError(message: String) {
        llLoading.visibility = View.GONE
        llError.visibility = View.VISIBLE
        flContainer.visibility = View.GONE
        findViewById<TextView>(R.id.tv_error_message).text = message
    }

    fun openWithExternalApp() {
        // fileUrl goes through OssUrlSigner as given, local or remote, and the resolved string
        // becomes the intent data.
        OssUrlSigner.resolveUrl(this, fileUrl) { url ->
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.parse(url), getMimeType(fileName))
                    // NO_HISTORY keeps the outside viewer off the back stack once the user leaves
                    // it.
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                }
                startActivity(intent)
            } catch (e: Exception) {
                // Catches failures such as no installed app handling the MIME type and reports
                // them with a toast.
                Toast.makeText(this@DocPreviewActivity, "无法打开该文件，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun getMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.getDefault())
        // Unknown or missing extensions fall back to application/octet-stream.
        return when (extension) {
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "txt" -> "text/plain"
            else -> "application/octet-stream"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the downloaded cache copy is deleted, so opening the same document again downloads
        // it anew.
        cachedFile?.let { file ->
            if (file.exists()) {
                file.delete()
                AppLogger.d(TAG, "Deleted cached file: ${file.absolutePath}")
            }
        }
    }
}
