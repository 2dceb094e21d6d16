/*
 * Shows a group announcement read-only and lets the user edit it with undo and redo, then publish
 * it. The chat id, the starting text and a timestamp come from intent extras in onCreate. While
 * edit mode is on, a text watcher pushes the previous full text onto an undo stack. Undo, redo and
 * cancel set the text from code inside an internalTextChange guard so the watcher skips those
 * changes. Publishing asks for confirmation before NetworkManager sends the text, and a successful
 * save finishes with RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.util.ArrayDeque

/**
 * 编辑和发布群公告
 *
 */
class GroupAnnouncementActivity : BaseActivity() {
    // UI组件声明
    private lateinit var tvCancel: TextView; private lateinit var tvEdit: TextView; private lateinit var tvDone: TextView
    private lateinit var llHistoryActions: android.widget.LinearLayout
    private lateinit var ivUndo: android.widget.ImageView; private lateinit var ivRedo: android.widget.ImageView
    private lateinit var tvTimestamp: TextView; private lateinit var etAnnouncement: EditText

    /**
     * chatId falls back to 0 when the extra is missing. originalAnnouncement is the baseline that
     * cancel restores and that saveAnnouncement compares against.
     */
    private var chatId: Int = 0; private var originalAnnouncement: String = ""
    var isEditMode: Boolean = false
    /**
     * Both stacks hold whole-text snapshots, newest at the tail. Undo entries are texts from
     * before each edit or redo, and redo entries are texts from before each undo.
     */
    private val undoStack = ArrayDeque<String>(); private val redoStack = ArrayDeque<String>()
    /**
     * internalTextChange is true only while the code itself calls setText. lastTextSnapshot is the
     * last recorded text, and it becomes the next undo entry.
     */
    private var internalTextChange = false; private var lastTextSnapshot: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_announcement)

        // 为根布局应用系统窗口边距，避免内容被状态栏遮挡
        val root = findViewById<View>(R.id.root)
        applySystemBarInsets(root)

        // 返回键：编辑中则放弃修改，否则关闭页面
        onBackPressedDispatcher.addCallback(this) {
            // The back key behaves the same as onCancelClick, so leaving edit mode discards
            // unsaved text instead of closing the page.
            if (isEditMode) restoreOriginalAndExitEdit() else finish()
        }

        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        originalAnnouncement = intent.getStringExtra(EXTRA_CURRENT_ANNOUNCEMENT) ?: ""
        val timestamp = intent.getStringExtra(EXTRA_TIMESTAMP) ?: ""
        
        initView(timestamp)
    }

    // 初始化所有UI视图
    private fun initView(timestamp: String) {
        tvCancel = findViewById(R.id.tvCancel)
        tvEdit = findViewById(R.id.tvEdit)
        tvDone = findViewById(R.id.tvDone)
        llHistoryActions = findViewById(R.id.llHistoryActions)
        ivUndo = findViewById(R.id.ivUndo)
        ivRedo = findViewById(R.id.ivRedo)
        tvTimestamp = findViewById(R.id.tvTimestamp)
        etAnnouncement = findViewById(R.id.etAnnouncement)

        etAnnouncement.setText(originalAnnouncement)
        // The field starts disabled and the snapshot is seeded, so nothing is recorded until
        // switchToEditMode enables it.
        etAnnouncement.isEnabled = false
        lastTextSnapshot = originalAnnouncement

        // 记录用户输入以支持撤销/重做
        etAnnouncement.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This skips text set from code and any change made outside edit mode.
                if (internalTextChange || !isEditMode) return
                val current = s?.toString().orEmpty()
                // For example, with snapshot "ab", typing "c" pushes "ab" to undo and clears redo,
                // because a new edit makes the old redo entries obsolete. The snapshot becomes
                // "abc".
                if (current != lastTextSnapshot) {
                    undoStack.addLast(lastTextSnapshot)
                    redoStack.clear()
                    lastTextSnapshot = current
                    updateHistoryButtons()
                }
            }
        })

        tvTimestamp.text = if (timestamp.isNotEmpty()) timestamp else ""

        // 设置点击事件
        tvCancel.setOnClickListener(GroupAnnouncementClickListener(this, 1))
        tvEdit.setOnClickListener(GroupAnnouncementClickListener(this, 3))
        tvDone.setOnClickListener(GroupAnnouncementClickListener(this, 4))
        ivUndo.setOnClickListener(GroupAnnouncementClickListener(this, 0))
        ivRedo.setOnClickListener(GroupAnnouncementClickListener(this, 2))

        // Entering view mode here also sets the initial dimmed, disabled state of the undo and
        // redo icons.
        switchToViewMode()
    }

    fun onCancelClick() { if (isEditMode) restoreOriginalAndExitEdit() else finish() }

    // 发布群公告
    fun saveAnnouncement() {
        // The comparison uses trimmed text, so adding only surrounding spaces counts as
        // "unchanged" and returns to view mode without a request.
        val newText = etAnnouncement.getTrimmedText()
        if (newText == originalAnnouncement) {
            ToastUtils.showText(this, "公告未修改")
            switchToViewMode()
            return
        }
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "发布群公告",
            message = "发布该公告会通知全部群成员",
            cancelText = "取消",
            confirmText = "发布",
            confirmTextColorRes = R.color.secondary,
            onConfirm = { performSaveAnnouncement(newText) }
        )
    }

    /**
     * Runs only after the confirm dialog. The success branch switches to the UI thread with
     * runOnUiThread before touching views or finishing.
     */
    fun performSaveAnnouncement(newAnnouncement: String) {
        showLoading()
        NetworkManager.updateGroupAnnouncement(chatId, newAnnouncement, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showSuccess(this@GroupAnnouncementActivity, "公告已更新")
                    // RESULT_OK tells the caller the announcement changed on the server.
                    setResult(RESULT_OK)
                    finish()
                }
            }
            override fun onError(error: String) {
                runOnUiThread(DispatchRunnable(23, this@GroupAnnouncementActivity, error))
            }
        })
    }

    internal fun showSaveResult(error: String) {
        hideLoading()
        ToastUtils.showText(this, "更新失败: $error")
    }

    // 切换到查看模式
    private fun switchToViewMode() {
        isEditMode = false; tvEdit.visibility = View.VISIBLE; tvDone.visibility = View.GONE
        llHistoryActions.visibility = View.GONE; etAnnouncement.isEnabled = false; updateHistoryButtons()
    }

    // 切换到编辑模式
    fun switchToEditMode() {
        isEditMode = true; tvEdit.visibility = View.GONE; tvDone.visibility = View.VISIBLE
        llHistoryActions.visibility = View.VISIBLE; etAnnouncement.isEnabled = true
        etAnnouncement.requestFocus(); etAnnouncement.setSelection(etAnnouncement.text.length)
        // History is reset at the start of each edit session, with the snapshot taken from the
        // text currently shown.
        undoStack.clear(); redoStack.clear(); lastTextSnapshot = etAnnouncement.text?.toString().orEmpty()
        updateHistoryButtons()
    }

    // 恢复原始文本并退出编辑模式
    fun restoreOriginalAndExitEdit() {
        // setText is wrapped in the guard so restoring the original does not push an undo entry.
        // The stacks are cleared afterwards anyway.
        internalTextChange = true; etAnnouncement.setText(originalAnnouncement); etAnnouncement.setSelection(etAnnouncement.text.length)
        internalTextChange = false; lastTextSnapshot = originalAnnouncement; undoStack.clear(); redoStack.clear(); switchToViewMode()
    }

    // 执行撤销操作
    fun performUndo() {
        if (!isEditMode) return
        val current = etAnnouncement.text?.toString().orEmpty()
        if (undoStack.isEmpty()) return
        // For example, with undo ["a","ab"] and the field showing "abc", target is "ab", redo
        // becomes ["abc"] and undo becomes ["a"]. The snapshot is set to "ab" so the next typed
        // edit pushes "ab".
        val target = undoStack.removeLast(); redoStack.addLast(current); internalTextChange = true
        etAnnouncement.setText(target); etAnnouncement.setSelection(etAnnouncement.text.length); internalTextChange = false
        lastTextSnapshot = target; updateHistoryButtons()
    }

    // 执行重做操作
    fun performRedo() {
        if (!isEditMode) return
        val current = etAnnouncement.text?.toString().orEmpty()
        if (redoStack.isEmpty()) return
        // This mirrors performUndo: the shown text moves to undo and the newest redo entry is
        // displayed under the same guard.
        val target = redoStack.removeLast(); undoStack.addLast(current); internalTextChange = true
        etAnnouncement.setText(target); etAnnouncement.setSelection(etAnnouncement.text.length); internalTextChange = false
        lastTextSnapshot = target; updateHistoryButtons()
    }

    // 更新历史操作按钮的状态
    private fun updateHistoryButtons() {
        // Both icons are disabled outside edit mode. Disabled icons are dimmed to alpha 0.35
        // rather than hidden.
        val undoEnable = isEditMode && undoStack.isNotEmpty(); val redoEnable = isEditMode && redoStack.isNotEmpty()
        ivUndo.alpha = if (undoEnable) 1f else 0.35f; ivRedo.alpha = if (redoEnable) 1f else 0.35f
        ivUndo.isEnabled = undoEnable; ivRedo.isEnabled = redoEnable
    }

    // 群公告页面相关常量
    companion object {
        // Intent参数键
        private const val EXTRA_CHAT_ID = "chat_id"
        /**
         * These keys are private, so a caller starting this activity must pass the same literal
         * strings for the extras to be read.
         */
        private const val EXTRA_CURRENT_ANNOUNCEMENT = "current_announcement"
        private const val EXTRA_TIMESTAMP = "timestamp"
    }
}
