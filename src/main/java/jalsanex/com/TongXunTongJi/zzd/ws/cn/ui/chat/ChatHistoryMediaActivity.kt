/*
 * Shows one chat's image and video messages in a four-column grid, grouped under year-month header
 * rows, with a selection mode for deleting items or saving them to the device gallery. loadData
 * reads and filters the messages on a single background thread, then on the UI thread refills the
 * flat rawItems list and passes the header-plus-item list to DispatchRunnable. Taps arrive at
 * onItemSelected, which either toggles an id in selectedIds or opens a preview indexed into
 * rawItems. Delete, save and load all run on the same executor, so they run one at a time in the
 * order they are submitted.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.ContentValues
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.activity.addCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class ChatHistoryMediaActivity : BaseActivity() {

    /**
     * Read from the "chat_id" intent extra, falling back to 0 when the extra is absent.
     */
    private var chatId: Int = 0
    private lateinit var rvList: RecyclerView
    private lateinit var tvTitle: TextView
    private lateinit var tvAction: TextView
    private lateinit var llBottomBar: View
    private lateinit var llEmpty: View
    
    /**
     * Flat, sorted media messages with no headers; preview positions and save lookups index this
     * list, so its order is the preview order.
     */
    private val rawItems = mutableListOf<LocalMessage>()
    /**
     * Mixes String month headers with LocalMessage entries; the span lookup in onCreate tells them
     * apart only by whether an entry is a String.
     */
    internal val displayItems = mutableListOf<Any>()
    internal lateinit var adapter: ChatHistoryMediaAdapter
    
    /**
     * Holds message ids; being a set, toggling the same id twice removes it rather than
     * duplicating it.
     */
    internal val selectedIds = LinkedHashSet<Int>()
    @JvmField var isSelectionMode = false
    
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * A single worker thread keeps database reads, deletes and gallery writes off the main thread
     * and strictly ordered.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Matches by lowercased file extension only, so "IMG.JPG" passes but a path with a query
     * suffix such as "a.mp4?x=1" does not; null is treated as "" and fails.
     */
    private fun isMedia(path: String?): Boolean {
        val lower = (path ?: "").lowercase(Locale.getDefault())
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || 
               lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp") ||
               lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi") || 
               lower.endsWith(".mkv") || lower.endsWith(".3gp")
    }

    private fun loadData() {
        // Calling execute after shutdown would throw RejectedExecutionException, so a reload that
        // arrives after onDestroy returns here instead.
        if (executor.isShutdown) return
        executor.execute {
            val db = DatabaseManager.getDatabase(this)
            // Type 2 messages are kept only if mediaPath, or content when mediaPath is null, has a
            // media extension.
            val list = db.messageDao().getMessagesByType(chatId, 2)
                .filter { m -> isMedia(m.mediaPath ?: m.content) }
                .sortedWith(ChatOrderComparator(1))
            
            // 按月份分组
            val grouped = list.groupBy { msg ->
                SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(Date(msg.createdAt))
            }
            
            val newDisplayList = mutableListOf<Any>()
            
            // Each group becomes its header string followed directly by its messages, which is the
            // layout the span lookup expects.
            grouped.forEach { (month, msgs) ->
                newDisplayList.add(month)
                newDisplayList.addAll(msgs)
            }
            
            // Both lists are changed only here on the UI thread, never from the worker.
            runOnUiThread {
                rawItems.clear()
                rawItems.addAll(list)
                DispatchRunnable(0, this, newDisplayList).run()
            }
        }
    }

    /**
     * Replaces the whole list and redraws everything; the empty view appears only when there are
     * no entries at all, headers included.
     */
    internal fun applyDisplayItems(newDisplayList: List<Any>) {
        displayItems.clear()
        displayItems.addAll(newDisplayList)
        adapter.notifyDataSetChanged()
        llEmpty.visibility = if (displayItems.isEmpty()) View.VISIBLE else View.GONE
    }
    
    fun onItemSelected(msg: LocalMessage) {
        if (isSelectionMode) {
            // Toggles membership, so a second tap on the same item deselects it.
            if (selectedIds.contains(msg.id)) selectedIds.remove(msg.id) else selectedIds.add(msg.id)
            adapter.notifyDataSetChanged()
            updateTitle()
        } else {
            // Preview logic (Launch MediaPreviewActivity)
            val index = rawItems.indexOfFirst { it.id == msg.id }
            if (index >= 0) {
                openPreview(index)
            }
        }
    }
    
    /**
     * Builds the preview list from every rawItems entry in order, so the position passed in lines
     * up with the same message.
     */
    private fun openPreview(position: Int) {
        // ✅ Construct PreviewMedia list from rawItems
        val mediaList = ArrayList<PreviewMedia>()
        rawItems.forEach { msg ->
            val path = msg.mediaPath ?: msg.content ?: ""
            val resolved = resolveLocalIfPossible(path)
            // Video detection uses the unresolved path, since a resolved cache path may lose the
            // original name.
            val isVideo = isVideo(path) // isVideo uses path name logic
            
            mediaList.add(
                PreviewMedia(
                    id = msg.id.toLong(),
                    path = resolved,
                    isVideo = isVideo,
                    fallback = null
                )
            )
        }
        
        MediaPreviewLauncher.startPreview(this, position, mediaList)
    }
    
    internal fun isVideo(path: String?): Boolean {
        val lower = (path ?: "").lowercase(Locale.getDefault())
        return lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi") || lower.endsWith(".mkv") || lower.endsWith(".3gp")
    }
    
    /**
     * The database delete and the ChatStateStore mark run on the worker; the UI step then drops
     * the ids from rawItems, clears the selection and reloads from the database.
     */
    fun performDelete() {
         executor.execute {
            val db = DatabaseManager.getDatabase(this)
            db.messageDao().deleteByIds(selectedIds.toList())
            
            // 标记该会话的消息已修改
            ChatStateStore.markChatMessagesModified(this, chatId)
            
            // 从 rawItems 中移除
            val idsToRemove = selectedIds.toSet()
            runOnUiThread {
                rawItems.removeAll { it.id in idsToRemove }
                ToastUtils.showSuccess(this, "已删除")
                exitSelectionMode()
                loadData()
            }
        }
    }
    
    /**
     * Does nothing with an empty selection; otherwise the delete runs only after the dialog is
     * confirmed.
     */
    fun doDelete() {
        if (selectedIds.isEmpty()) return
        val count = selectedIds.size
        SkyDialogs.showIosConfirm(
            this,
            "确认删除",
            "您确定要删除选中的 $count 个文件吗？",
            "取消",
            "删除",
            confirmTextColorRes = R.color.red,
            onConfirm = { performDelete() }
        )
    }
    
    fun doSave() {
        if (selectedIds.isEmpty()) return
        val count = selectedIds.size
        // Messages are collected on the UI thread before the worker starts, so clearing the
        // selection later does not change what is saved.
        val selectedMessages = rawItems.filter { it.id in selectedIds }
        
        ToastUtils.showText(this, "开始保存...")
        executor.execute {
            var successCount = 0
            selectedMessages.forEach { msg ->
                val path = msg.mediaPath ?: msg.content ?: ""
                val localPath = resolveLocalIfPossible(path)
                if (saveMediaToGallery(localPath)) successCount++
            }
            runOnUiThread {
                // count is the selection size, so ids no longer in rawItems or failed writes show
                // up as a smaller first number, e.g. 2/3.
                ToastUtils.showSuccess(this, "成功保存 $successCount/$count 个文件")
                exitSelectionMode()
            }
        }
    }
    
    private fun resolveLocalIfPossible(raw: String): String {
        if (raw.isBlank()) return raw
        if (raw.startsWith("file://")) return raw
        if (raw.contains("/")) {
            if (java.io.File(raw).exists()) return raw
            return raw
        }
        // Cache peek
        val cached = ChatMediaCache.peekLocalFile(this, raw)
        return cached?.absolutePath ?: raw
    }
    
    /**
     * Returns false when the file is missing, when the MediaStore insert returns null, or when any
     * exception occurs.
     */
    private fun saveMediaToGallery(filePath: String): Boolean {
        try {
            val file = java.io.File(filePath)
            if (!file.exists()) return false
            val displayName = file.name
            // Matching here lowercases the name, like isMedia. Any unmatched name gets
            // octet-stream and goes to the image collection.
            val lowerName = displayName.lowercase(Locale.getDefault())
            val mimeType = when {
                lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") -> "image/jpeg"
                lowerName.endsWith(".png") -> "image/png"
                lowerName.endsWith(".gif") -> "image/gif"
                lowerName.endsWith(".bmp") -> "image/bmp"
                lowerName.endsWith(".webp") -> "image/webp"
                lowerName.endsWith(".mp4") -> "video/mp4"
                lowerName.endsWith(".mov") -> "video/quicktime"
                lowerName.endsWith(".avi") -> "video/avi"
                lowerName.endsWith(".mkv") -> "video/x-matroska"
                lowerName.endsWith(".3gp") -> "video/3gpp"
                else -> "application/octet-stream"
            }
            // Video or image decides both the MediaStore collection and the target directory.
            val isVideo = mimeType.contains("video")
            // On Android 10 and above the primary external volume is addressed explicitly; older
            // versions use the default external content URIs.
            val collection = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (isVideo) MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                else MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    val directory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
                    put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                    // IS_PENDING keeps the entry hidden from other apps until the copy below has
                    // finished.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            val uri = contentResolver.insert(collection, contentValues) ?: return false
            contentResolver.openOutputStream(uri)?.use { output ->
                file.inputStream().use { input -> input.copyTo(output) }
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // The values are cleared so the update changes only IS_PENDING and does not
                // rewrite the name, type or path.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
            }
            return true
        } catch (e: Exception) {
            AppLogger.e("ChatHistoryMedia", "Save to gallery failed", e)
            return false
        }
    }

    fun onBackClick() {
        if (isSelectionMode) exitSelectionMode() else finish()
    }

    fun onSelectClick() {
        if (isSelectionMode) exitSelectionMode() else enterSelectionMode()
    }

    /**
     * Any earlier selection is cleared so each selection session starts empty.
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
        // Restores the default title directly instead of going through updateTitle.
        tvTitle.text = "图片与视频"
    }
    
    private fun updateTitle() {
        if (isSelectionMode) {
            // The title shows a count only when at least one item is selected.
            tvTitle.text = if (selectedIds.isEmpty()) "选择项目" else "已选择 ${selectedIds.size} 项"
        } else {
            tvTitle.text = "图片与视频"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_image_list)
        chatId = intent.getIntExtra("chat_id", 0)
        
        // System back leaves selection mode first and finishes the activity only when no selection
        // is active.
        onBackPressedDispatcher.addCallback(this) {
             if (isSelectionMode) exitSelectionMode() else finish()
        }
        
        findViewById<View>(R.id.btn_back).setOnClickListener(ChatHistoryMediaClickListener(this, 0))
        
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = "图片与视频"
        
        // ✅ Setup Right Action Button (Select)
        try {
            tvAction = findViewById(R.id.tv_action)
            tvAction.visibility = View.VISIBLE
            tvAction.text = "选择"
            tvAction.setOnClickListener(ChatHistoryMediaClickListener(this, 1))
        } catch (e: Exception) {
            AppLogger.e("ChatHistoryMedia", "Right menu button not found")
        }

        llBottomBar = findViewById(R.id.llBottomBar)
        llEmpty = findViewById(R.id.llEmpty)
        
        findViewById<View>(R.id.btn_delete).setOnClickListener(ChatHistoryMediaClickListener(this, 2))
        findViewById<View>(R.id.btn_save).setOnClickListener(ChatHistoryMediaClickListener(this, 3))
        
        rvList = findViewById(R.id.rv_list)
        // Headers span all four columns and each media cell takes one, so a month with six items
        // draws a header row, a full row of four and a row of two.
        val spanCount = 4
        val layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (displayItems[position]) {
                    is String -> spanCount // Header takes full width
                    else -> 1
                }
            }
        }
        rvList.layoutManager = layoutManager
        adapter = ChatHistoryMediaAdapter(this)
        rvList.adapter = adapter
        
        // Loading starts only after the adapter and the empty view exist, because the UI step of
        // the load updates both.
        loadData()
    }

    override fun onDestroy() {
        // shutdown refuses new tasks but lets queued ones finish; the guard in loadData stops them
        // from scheduling more work.
        executor.shutdown()
        super.onDestroy()
    }
}
