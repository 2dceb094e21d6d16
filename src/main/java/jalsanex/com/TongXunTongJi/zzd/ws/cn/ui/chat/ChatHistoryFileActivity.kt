/*
 * Lists a chat's non-image, non-video file messages under month headers, lets the user open or
 * save one, and lets them select several to delete. loadData runs on a single-thread executor: it
 * reads the chat's messages of type code 2, drops media by path extension, sorts newest first, and
 * posts a flat list of String headers and LocalMessage rows into displayItems on the UI thread.
 * isSelectionMode and selectedIds are shared with the adapter and the companion bridges. A delete
 * goes through a confirm dialog, then performDelete on the executor, which is shut down in
 * onDestroy.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import kotlin.math.log10
import kotlin.math.pow

class ChatHistoryFileActivity : BaseActivity() {

    /**
     * Static bridges that let helper classes outside this activity reach its private members; the
     * View parameters are accepted but not read.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1

        @JvmStatic
        fun invokeLoadData(activity: ChatHistoryFileActivity) = activity.loadData()

        @JvmStatic
        fun invokePerformDelete(activity: ChatHistoryFileActivity) = activity.performDelete()

        /**
         * Leaving selection mode also clears selectedIds, and the reload rebuilds the headers, so
         * a month whose files were all deleted loses its header.
         */
        @JvmStatic
        fun invokeDeleteSuccess(activity: ChatHistoryFileActivity) {
            ToastUtils.showSuccess(activity, "已删除")
            activity.exitSelectionMode()
            activity.loadData()
        }

        /**
         * Same rule as the back-press callback: back first leaves selection mode, and only a
         * second back closes the screen.
         */
        @JvmStatic
        fun invokeBackClick(activity: ChatHistoryFileActivity, view: View) {
            if (activity.isSelectionMode) {
                activity.exitSelectionMode()
            } else {
                activity.finish()
            }
        }

        @JvmStatic
        fun invokeSelectionToggle(activity: ChatHistoryFileActivity, view: View) {
            if (activity.isSelectionMode) activity.exitSelectionMode() else activity.enterSelectionMode()
        }

        @JvmStatic
        fun invokeDeleteClick(activity: ChatHistoryFileActivity, view: View) = activity.doDelete()

        @JvmStatic
        fun invokeDoSave(activity: ChatHistoryFileActivity, view: View) = activity.doSave()
    }

    private lateinit var tvTitle: TextView
    private lateinit var tvAction: TextView
    private lateinit var rvList: RecyclerView
    private lateinit var llBottomBar: View
    private lateinit var llEmpty: View

    private lateinit var adapter: ChatHistoryFileAdapter
    /**
     * With a single worker, loads and deletes run in the order they were queued, and rawItems is
     * only ever changed on this thread.
     */
    val executor = Executors.newSingleThreadExecutor()
    private var chatId: Int = 0

    private val rawItems = mutableListOf<LocalMessage>()
    /**
     * Holds String month headers mixed with LocalMessage rows and is only replaced on the UI
     * thread.
     */
    val displayItems = mutableListOf<Any>()

    @JvmField var isSelectionMode = false
    /**
     * Keyed by LocalMessage.id and emptied on both entering and leaving selection mode.
     */
    val selectedIds = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_history_file)

        // A missing extra gives 0, and queries then run for chat id 0.
        chatId = intent.getIntExtra("chat_id", 0)

        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isSelectionMode) {
                    exitSelectionMode()
                } else {
                    finish()
                }
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // The integer tells the shared listener which control was tapped: 0 back, 1 the action
        // button, 2 delete, 3 save, as wired below.
        findViewById<View>(R.id.iv_back).setOnClickListener(ChatHistoryFileClickListener(this, 0))

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = "文件"
        
        // If the layout has no tv_action, the assignment throws; the error is logged and setup
        // continues without the select button.
        try {
            tvAction = findViewById(R.id.tv_action)
            tvAction.visibility = View.VISIBLE
            tvAction.text = "选择"
            tvAction.setOnClickListener(ChatHistoryFileClickListener(this, 1))
        } catch (e: Exception) {
            AppLogger.e("ChatHistoryFile", "Right menu button not found")
        }

        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
        llBottomBar = findViewById(R.id.ll_bottom_bar)
        llEmpty = findViewById(R.id.ll_empty)

        findViewById<View>(R.id.tv_save).setOnClickListener(ChatHistoryFileClickListener(this, 3))
        findViewById<View>(R.id.tv_delete).setOnClickListener(ChatHistoryFileClickListener(this, 2))

        val imgEmpty = findViewById<ImageView>(R.id.iv_empty_icon)
        imgEmpty?.setImageResource(R.drawable.ic_menu_file)
        (llEmpty as? ViewGroup)?.getChildAt(1)?.let {
            (it as? TextView)?.text = "暂无文件消息"
        }

        adapter = ChatHistoryFileAdapter(this)
        rvList.adapter = adapter
        loadData()
    }

    private fun loadData() {
        if (executor.isShutdown) return
        executor.execute {
            val db = DatabaseManager.getDatabase(this)
            val messages = db.messageDao().getMessagesByType(chatId, 2)
            val filteredMessages = messages.filter { msg ->
                val path = msg.mediaPath ?: msg.content ?: ""
                !isMedia(path)
            }.sortedByDescending { it.createdAt }
            
            rawItems.clear()
            rawItems.addAll(filteredMessages)

            // Group by month; each month header is followed by its messages
            val grouped = rawItems.groupBy { 
                // groupBy keeps keys in first-seen order, so after the newest-first sort the
                // months also run newest first, and each message sits under exactly one header.
                SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(Date(it.createdAt)) 
            }
            val flatList = mutableListOf<Any>()
            grouped.forEach { (date, list) ->
                flatList.add(date)
                flatList.addAll(list)
            }

            // The list shared with the adapter is swapped only on the main thread, so the adapter
            // never sees a half-built list.
            runOnUiThread {
                displayItems.clear()
                displayItems.addAll(flatList)
                adapter.notifyDataSetChanged()
                llEmpty.visibility = if (displayItems.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun isMedia(path: String?): Boolean {
        // Lowercasing lets ".JPG" or ".Mp4" match; a null path becomes empty and counts as
        // non-media.
        val p = path?.lowercase(Locale.getDefault()) ?: ""
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || 
               p.endsWith(".gif") || p.endsWith(".bmp") || p.endsWith(".webp") ||
               p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".avi") || 
               p.endsWith(".mkv") || p.endsWith(".3gp")
    }

    /**
     * In selection mode a tap toggles the row's id and refreshes the count in the title; otherwise
     * it opens the open/save sheet.
     */
    fun onItemSelected(msg: LocalMessage) {
        if (isSelectionMode) {
            if (selectedIds.contains(msg.id)) selectedIds.remove(msg.id) else selectedIds.add(msg.id)
            adapter.notifyDataSetChanged()
            updateTitle()
        } else {
            showFileActionDialog(msg)
        }
    }

    /**
     * Drops any query and fragment, then the directory: "a/report.v2.pdf?sig=1" gives
     * "report.v2.pdf" (the extension picks the icon and the viewer). Blank input or a blank
     * result returns null so callers can try the next source.
     */
    fun extractFileName(path: String?): String? {
        if (path.isNullOrBlank()) return null
        val clean = path.substringBefore('?').substringBefore('#')
        val name = clean.substringAfterLast('/')
        return name.takeIf { it.isNotBlank() }
    }

    private fun showFileActionDialog(msg: LocalMessage) {
        // Tries the three fields in order and takes the first that yields a non-blank name after
        // the query and directory are stripped.
        val originalName = extractFileName(msg.fileName) 
            ?: extractFileName(msg.mediaPath) 
            ?: extractFileName(msg.content) 
            ?: "未知文件"
        // Only the sheet's title is shortened; both actions get the full name, so extension checks
        // still see the real suffix.
        val fileName = filterFileName(originalName)
        
        val actions = arrayOf("打开","保存到本地")
        SkyDialogs.showBottomOptions(this, actions, fileName) { i ->
            when (i) {
                0 -> previewFile(msg, originalName)
                1 -> saveFile(msg, originalName)
            }
        }
    }

    /**
     * Shortens the name while keeping the extension: a 37-character
     * "quarterly_financial_summary_final.pdf" gives 30 - 4 - 3 = 23 name characters, so
     * "quarterly_financial_sum....pdf", exactly 30 long.
     */
    private fun filterFileName(fileName: String, maxLength: Int = 30): String {
        if (fileName.length <= maxLength) return fileName
        
        val extensionIndex = fileName.lastIndexOf('.')
        // When there is no dot, or the dot is the first or last character, there is no usable
        // extension, so the text is cut to 27 characters plus "...".
        if (extensionIndex <= 0 || extensionIndex >= fileName.length - 1) {
            return "${fileName.take(maxLength - 3)}..."
        }
        
        val extension = fileName.substring(extensionIndex)
        val namePart = fileName.substring(0, extensionIndex)
        val availableLength = maxLength - extension.length - 3
        
        // An extension of 27 or more characters leaves no room for the name, so the plain cut is
        // used instead.
        return if (availableLength > 0) {
            "${namePart.take(availableLength)}...$extension"
        } else {
            "${fileName.take(maxLength - 3)}..."
        }
    }

    fun previewFile(msg: LocalMessage, fileName: String) {
        val path = msg.mediaPath ?: msg.content
        if (path.isNullOrBlank()) { ToastUtils.showText(this, "文件地址为空"); return }
        // A name without a dot yields "" and falls through to the generic handler below.
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.getDefault())
        when (ext) {
            "doc", "docx", "pdf", "xls", "xlsx", "txt" -> {
                // Documents get the unresolved path; the other branches first resolve the path
                // through OssUrlSigner and fall back to the raw path when the result is null.
                DocPreviewLauncher.openDocPreview(this, path, fileName)
                return
            }
            "jpg", "png", "gif", "bmp", "webp", "jpeg" -> {
                // The launch is wrapped in runOnUiThread so it starts on the main thread,
                // whichever thread runs the callback.
                OssUrlSigner.resolveUrl(this, path) { runOnUiThread { MediaPreviewLauncher.startPreview(this, 0, arrayListOf(PreviewMedia(0L, it ?: path, false, null))) } }
                return
            }
        }
        OssUrlSigner.resolveUrl(this, path) { runOnUiThread(ChatHistoryFileRunnable(this, it ?: path, fileName)) }
    }

    fun saveFile(msg: LocalMessage, fileName: String) {
        val path = msg.mediaPath ?: msg.content
        if (path.isNullOrBlank()) { ToastUtils.showText(this, "文件地址为空"); return }
        // Keeps only the part after the last slash, so a name with a directory part is saved under
        // the bare file name.
        val safeName = fileName.substringAfterLast('/')
        ToastUtils.showText(this, "开始下载: ${filterFileName(safeName)}")
        OssUrlSigner.resolveUrl(this, path, callback = SaveFileUrlLambda(this, path, safeName))
    }

    /**
     * Matches on the dotted suffix, so a name with no extension or a null name gets the
     * unknown-file icon.
     */
    fun getFileIcon(fileName: String?): Int {
        val lower = fileName?.lowercase(Locale.getDefault()) ?: ""
        return when {
            lower.endsWith(".doc") || lower.endsWith(".docx") -> R.drawable.ic_file_word
            lower.endsWith(".xls") || lower.endsWith(".xlsx") -> R.drawable.ic_file_excel
            lower.endsWith(".ppt") || lower.endsWith(".pptx") -> R.drawable.ic_file_ppt
            lower.endsWith(".pdf") -> R.drawable.ic_file_pdf
            lower.endsWith(".txt") -> R.drawable.ic_file_txt
            lower.endsWith(".zip") || lower.endsWith(".rar") -> R.drawable.ic_file_zip
            else -> R.drawable.ic_file_unknown
        }
    }

    fun formatMessageTime(time: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    /**
     * The unit index is floor(log base 1024 of size): 1536 gives 1.058, so index 1 and 1536 / 1024
     * = "1.5 KB"; zero or negative sizes give "0B".
     */
    fun formatFileSize(size: Long): String = if (size <= 0) "0B" else arrayOf("B", "KB", "MB", "GB", "TB")[(log10(size.toDouble()) / log10(1024.0)).toInt()].let { "%.1f %s".format(size / 1024.0.pow((log10(size.toDouble()) / log10(1024.0)).toInt()), it) }
    /**
     * Unknown or missing extensions map to the generic binary type.
     */
    fun getMimeType(fileName: String): String = when (fileName.substringAfterLast('.', "").lowercase(Locale.getDefault())) {
        "pdf" -> "application/pdf"; "doc" -> "application/msword"; "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "xls" -> "application/vnd.ms-excel"; "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "ppt" -> "application/vnd.ms-powerpoint"; "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        "txt" -> "text/plain"; "csv" -> "text/csv"; "zip" -> "application/zip"; "rar" -> "application/x-rar-compressed"
        "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "gif" -> "image/gif"; "webp" -> "image/webp"; "mp3" -> "audio/mpeg"; "mp4" -> "video/mp4"
        else -> "application/octet-stream"
    }

    /**
     * Clearing selectedIds here makes every new selection start empty, and the adapter refresh
     * shows the selection state on every row.
     */
    fun enterSelectionMode() {
        isSelectionMode = true
        tvAction.text = "取消"
        selectedIds.clear()
        llBottomBar.visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
        updateTitle()
    }

    fun exitSelectionMode() {
        isSelectionMode = false
        tvAction.text = "选择"
        selectedIds.clear()
        llBottomBar.visibility = View.GONE
        adapter.notifyDataSetChanged()
        tvTitle.text = "文件"
    }

    private fun updateTitle() {
        // Shows a prompt while nothing is picked and a running count once something is.
        if (isSelectionMode) tvTitle.text = if (selectedIds.isEmpty()) "选择项目" else "已选择 ${selectedIds.size} 项"
        else tvTitle.text = "文件"
    }

    private fun doSave() {
        if (selectedIds.isEmpty()) return
        ToastUtils.showText(this, "文件保存功能暂未实现")
    }

    private fun doDelete() {
        if (selectedIds.isEmpty()) return
        // The count is fixed when the dialog opens and is only used in its message.
        val count = selectedIds.size
        
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "确认删除",
            message = "您确定要删除选中的 $count 个文件吗？",
            cancelText = "取消",
            confirmText = "删除",
            confirmTextColorRes = R.color.color_red,
            onConfirm = { ChatHistoryFileTask(this, 1).run() }
        )
    }

    fun performDelete() {
        // The ids are copied before the task is queued, so changes to selectedIds after this point
        // do not change which rows are deleted.
        val ids = selectedIds.toList()
        executor.execute {
            DatabaseManager.getDatabase(this).messageDao().deleteByIds(ids)
            // Flags the chat in ChatStateStore as having changed messages only after the rows are
            // gone.
            ChatStateStore.markChatMessagesModified(this, chatId)
            val deletedIds = ids.toSet()
            // rawItems is trimmed on the executor thread, the only thread that changes it.
            rawItems.removeAll { it.id in deletedIds }
            runOnUiThread(ChatHistoryFileTask(this, 2))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutting down lets tasks already queued finish, and any later loadData call returns
        // without running.
        executor.shutdown()
    }
}
