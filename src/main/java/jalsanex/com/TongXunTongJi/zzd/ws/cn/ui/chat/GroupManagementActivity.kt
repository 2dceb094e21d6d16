/*
 * Screen where a group chat's settings are managed, with controls chosen by the caller's role.
 * onCreate reads the chat id, role and initial switch value from the launching Intent, then
 * initView binds the views and shows the transfer and dismiss entries only to the owner. Toggling
 * the switch sends the new value through NetworkManager at once, and a failure puts the switch
 * back without sending a second request. Dismissing goes through a bottom-sheet confirmation and
 * then a network call. A successful dismissal, or a successful ownership transfer in the child
 * screen, closes this page with RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestActionRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 群管理页面
 * 支持群主和管理员管理群设置
 */
class GroupManagementActivity : BaseActivity() {

    companion object {
        /**
         * The transfer flow does not use this value: onTransferOwnerClick and onActivityResult
         * both use the literal 2001.
         */
        const val REQUEST_CODE_GROUP_MANAGEMENT = 3001  // 群管理请求码
        /**
         * These keys are private, so launchers must use the same literal strings.
         * onTransferOwnerClick passes "chat_id", the same string as this key, to the next screen.
         */
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_ROLE = "role"
        private const val EXTRA_GROUP_NAME = "group_name"
        private const val EXTRA_ONLY_ADMIN_MODIFY = "only_admin_modify"

        // 角色常量
        const val ROLE_OWNER = 1      // 群主
        /**
         * A missing role extra falls back to ROLE_MEMBER, which hides every owner-only entry.
         */
        const val ROLE_ADMIN = 2      // 管理员
        const val ROLE_MEMBER = 3     // 成员

        /** The dismiss sheet's apply button. */
        @JvmStatic
        fun dismissDialogAndGroup(dialog: Dialog, activity: GroupManagementActivity, view: View) {
            // The dialog is closed before the request starts, so the loading indicator shown by
            // dismissGroup is not covered by the sheet.
            dialog.dismiss()
            activity.dismissGroup()
        }
    }

    /**
     * Stays 0 if the Intent has no chat id, and 0 is then sent to the server unchanged.
     */
    private var chatId: Int = 0
    private var role: Int = ROLE_MEMBER
    private var groupName: String = ""

    // 回滚开关状态时不再触发设置请求
    private var isRevertingSwitch = false

    // 视图组件
    private lateinit var switchOnlyAdminModifyName: SwitchCompat
    private lateinit var llTransferOwner: LinearLayout
    private lateinit var llGroupAdmins: LinearLayout
    private lateinit var tvDismissGroup: TextView

    /**
     * Every field used by initView must be filled from the Intent before initView runs, because
     * the role decides which views are visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_management)

        val contentView = findViewById<View>(R.id.tx_tabLayout)
        applySystemBarInsets(contentView, true)

        // 接收传递的参数
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        role = intent.getIntExtra(EXTRA_ROLE, ROLE_MEMBER)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        val onlyAdminModifyName = intent.getBooleanExtra(EXTRA_ONLY_ADMIN_MODIFY, false)

        initView(onlyAdminModifyName)
    }

    private fun initView(onlyAdminModifyName: Boolean) {
        findViewById<TextView>(R.id.headerTitle).text = "群管理"

        // 返回按钮
        findViewById<ImageView>(R.id.btnBackSend).setOnClickListener(GroupManagementClickListener(this, 0))

        // 初始化视图
        switchOnlyAdminModifyName = findViewById(R.id.switchOnlyAdminModifyName)
        llTransferOwner = findViewById(R.id.ll_transfer_owner)
        llGroupAdmins = findViewById(R.id.ll_group_admins)
        tvDismissGroup = findViewById(R.id.tv_dismiss_group)

        // 仅群主或管理员可修改群名开关
        switchOnlyAdminModifyName.isChecked = onlyAdminModifyName
        // The listener is attached after the initial isChecked assignment, so showing the value
        // passed in does not send a request.
        switchOnlyAdminModifyName.setOnCheckedChangeListener { _, isChecked ->
            if (!isRevertingSwitch) {
                // Each user toggle sends one request with no batching. Rapid flips therefore send
                // one request per flip.
                updateGroupSettings(isChecked)
            }
        }

        // 群主功能区域（只有群主可见）
        if (role == ROLE_OWNER) {
            // Only ROLE_OWNER (1) sees this entry. Admins (2) and members (3) get GONE, so the row
            // also takes no space.
            llTransferOwner.visibility = View.VISIBLE
            llTransferOwner.setOnClickListener(GroupManagementClickListener(this, 1))
        } else {
            llTransferOwner.visibility = View.GONE
        }

        // 管理员列表（所有人可见）
        llGroupAdmins.setOnClickListener(GroupManagementClickListener(this, 2))

        // 解散群（只有群主可见）
        if (role == ROLE_OWNER) {
            tvDismissGroup.visibility = View.VISIBLE
            tvDismissGroup.setOnClickListener(GroupManagementClickListener(this, 3))
        } else {
            tvDismissGroup.visibility = View.GONE
        }
    }

    /**
     * Public so that code outside this class can start the transfer. The result comes back through
     * onActivityResult with request code 2001.
     */
    fun onTransferOwnerClick() {
        // 转让群主权限
        val intent = Intent(this, TransferGroupOwnerActivity::class.java)
        intent.putExtra("chat_id", chatId)
        // 使用startActivityForResult，因为需要获取转让结果
        startActivityForResult(intent, 2001)
    }

    fun onGroupAdminsClick() {
        // 跳转到管理员列表页面
        val intent = Intent(this, GroupAdminsActivity::class.java)
        intent.putExtra("chat_id", chatId)
        intent.putExtra("role", role)
        startActivity(intent)
    }

    /**
     * 更新群设置
     */
    private fun updateGroupSettings(onlyAdminModifyName: Boolean) {
        // The loading indicator shown here is hidden on both paths: in onSuccess, and in
        // showUpdateErrorToast on failure.
        showLoading()
        NetworkManager.updateGroupSettings(chatId, onlyAdminModifyName, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // The UI changes inside the callback are posted with runOnUiThread, because views
                // must be touched on the main thread.
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showSuccess(
                        this@GroupManagementActivity,
                        if (onlyAdminModifyName) "已开启仅管理员可修改群名" else "已关闭仅管理员可修改群名"
                    )
                }
            }

            override fun onError(error: String) {
                runOnUiThread(FriendRequestActionRunnable(this@GroupManagementActivity, onlyAdminModifyName, error, 2))
            }
        })
    }

    /** FriendRequestActionRunnable kind 2: a failed settings update. */
    fun showUpdateErrorToast(onlyAdminModifyName: Boolean, error: String) {
        hideLoading()
        // Setting isChecked calls the change listener synchronously. With the flag raised, the
        // listener skips updateGroupSettings. For example, if turning the switch on (true) fails,
        // the switch goes back to false and no request is sent for false. The flag is lowered
        // right after, so the next user toggle is sent normally.
        isRevertingSwitch = true
        switchOnlyAdminModifyName.isChecked = !onlyAdminModifyName
        isRevertingSwitch = false
        ToastUtils.showText(this@GroupManagementActivity, "设置失败: $error")
    }

    /**
     * 显示解散群对话框
     */
    fun showDismissGroupDialog() {
        // The view is inflated with no parent, so its root layout params are dropped. The window
        // size set below decides the sheet's width and height.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_sheet, null)
        dialogView.findViewById<TextView>(R.id.tv_dialog_title).text =
            "解散群聊后，所有成员将被移出群聊，且无法恢复。确定要解散该群聊吗？"
        val applyButton = dialogView.findViewById<TextView>(R.id.tv_button_apply)
        applyButton.text = "解散"
        val cancelButton = dialogView.findViewById<TextView>(R.id.tv_button_cancel)

        val bottomSheetDialog = Dialog(this, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.setCancelable(true)

        val window = bottomSheetDialog.window
        // The window can be null, in which case the dialog keeps its theme's default size and
        // position.
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }

        applyButton.setOnClickListener(ClickDispatchListener(14, bottomSheetDialog, this))

        // Cancel only closes the sheet, and no request is sent.
        cancelButton.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * 解散群
     */
    private fun dismissGroup() {
        // Private, yet the companion's dismissDialogAndGroup can still call it, because a
        // companion object can reach its class's private members.
        showLoading()
        NetworkManager.dismissGroup(chatId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(DismissGroupRunnable(this@GroupManagementActivity, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(UiCallbackRunnable(6, this@GroupManagementActivity, error))
            }
        })
    }

    fun onDismissSuccess() {
        // Hides the loading indicator started by dismissGroup before the success toast.
        hideLoading()
        ToastUtils.showSuccess(this, "群已解散")
        // 延迟后关闭页面
        Handler(Looper.getMainLooper()).postDelayed(DismissGroupRunnable(this, 1), 1500)
    }

    fun finishDismissed() {
        // RESULT_OK tells the launching screen that the group no longer exists.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * 处理Activity返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2001 matches the request in onTransferOwnerClick. A cancelled or failed transfer leaves
        // this page open with the current role.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // 转让成功，当前用户已不是群主
            ToastUtils.showSuccess(this, "群主已转让，您的权限已变更")
            // The page closes after a transfer because its role-based layout is now out of date
            // for this user.
            setResult(RESULT_OK)
            finish()
        }
    }

    fun showMessage(error: String) {
        // The "解散失败" prefix makes this message specific to dismissal errors. It also hides the
        // loading indicator shown by dismissGroup.
        hideLoading()
        ToastUtils.showText(this, "解散失败: $error")
    }
}
