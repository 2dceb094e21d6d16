/*
 * Shows a group chat's admin list and lets a role-1 user add or remove admins through network
 * calls. onCreate reads the chat id and role from the intent, builds the views, then loads the
 * list from NetworkManager. Every NetworkManager callback here hands its result or error to the UI
 * thread through runOnUiThread. Adding admins launches a member picker for a result and sends the
 * returned ids as one batch. Removing goes through a bottom confirm dialog. A successful add or
 * remove reloads the whole list from the server.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Dialog
import app.click.ActionClickListener
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class GroupAdminsActivity : BaseActivity() {
    
    /**
     * Defaults to 0 when the intent has no chat id; it is passed unchanged to every NetworkManager
     * call and to the picker.
     */
    private var chatId: Int = 0
    /**
     * Defaults to 3 when the intent has no role. Only the value 1 shows the add button and passes
     * true to the adapter; every other value leaves the screen read-only.
     */
    private var role: Int = 3
    private lateinit var rvAdmins: RecyclerView
    private lateinit var adapter: GroupMemberAdapter2
    /**
     * The adapter holds this same list object, so showAdmins changes it in place instead of
     * assigning a new list.
     */
    private val admins = mutableListOf<GroupMember>()
    private lateinit var tvAddAdmin: TextView

    private fun initView() {
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "群管理员"
        
        val btnBack = findViewById<ImageView>(R.id.btn_back)
        btnBack.setOnClickListener(GroupAdminsClickListener(this, 0))

        // 初始化RecyclerView
        rvAdmins = findViewById(R.id.rv_admins)
        rvAdmins.layoutManager = LinearLayoutManager(this)
        
        // 先初始化adapter
        adapter = GroupMemberAdapter2(
            admins,
            role == 1,
            DispatchLambda(8, this)
        )
        // The adapter is built before the add button is set up, so it already holds the shared
        // admins list when the first load finishes.
        rvAdmins.adapter = adapter

        // 初始化添加按钮 - 在adapter之后设置可见性
        tvAddAdmin = findViewById(R.id.tv_add_admin)
        // The role is checked only once, here; a later change to role does not show or hide the
        // button.
        if (role == 1) {
            tvAddAdmin.visibility = View.VISIBLE
            tvAddAdmin.setOnClickListener(GroupAdminsClickListener(this, 1))
        } else {
            tvAddAdmin.visibility = View.GONE
        }
    }

    fun onAddAdminClick() {
        // 打开群成员选择页面，选择要设为管理员的成员
        val intent = Intent(this, GroupMemberSelectActivity::class.java)
        // The picker gets mode 3 and this chat's id. Its result comes back in onActivityResult
        // under REQUEST_CODE_SELECT_ADMIN as an int array named "selected_user_ids".
        intent.putExtra("mode", 3)
        intent.putExtra("chat_id", chatId)
        startActivityForResult(intent, REQUEST_CODE_SELECT_ADMIN)
    }

    private fun loadAdmins() {
        // Each showLoading has a matching hideLoading in the success or error handler that runs
        // afterwards.
        showLoading()
        NetworkManager.getGroupManagerList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(DispatchRunnable(22, this@GroupAdminsActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupAdminsTask(this@GroupAdminsActivity, error, 1))
            }
        })
    }

    fun onLoadAdminsError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "加载失败: $error")
    }

    fun showRemoveDialog(admin: GroupMember) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_text_custom_btn_text, null)
        val messageView = dialogView.findViewById<TextView>(R.id.tv_content)
        // A non-empty remark is preferred. For example, a remark of "" and a name of "Li" gives
        // "Li".
        val adminName = if (admin.remark.isNotEmpty()) admin.remark else admin.name
        messageView.text = "确定要移除「${adminName}」的管理员身份吗？"

        val btnConfirm = dialogView.findViewById<TextView>(R.id.tv_ok)
        btnConfirm.text = "移除"
        val btnCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)

        val dialog = Dialog(this, R.style.FullScreenDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        
        // 设置窗口样式
        val window: Window? = dialog.window
        // A transparent background, zero padding, full width and bottom gravity make the dialog
        // sit as a panel along the bottom edge.
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
            setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }
        
        btnConfirm.setOnClickListener(ActionClickListener(dialog, this, admin, 8))
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        
    }

    private fun removeAdmin(admin: GroupMember) {
        showLoading()
        NetworkManager.cancelGroupManager(chatId, admin.uid, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showSuccess(this@GroupAdminsActivity, "移除成功")
                    // The list is fetched again rather than edited locally, so it matches the
                    // server. loadAdmins shows loading again straight after it was hidden.
                    loadAdmins()
                }
            }

            override fun onError(error: String) {
                runOnUiThread(GroupAdminsTask(this@GroupAdminsActivity, error, 2))
            }
        })
    }

    fun onRemoveAdminError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "移除失败: $error")
    }

    internal fun showAdmins(data: List<GroupMember>) {
        hideLoading()
        // An empty result still clears the old rows before the "no admins" toast is shown.
        admins.clear()
        admins.addAll(data)
        adapter.notifyDataSetChanged()
        if (data.isEmpty()) {
            ToastUtils.showText(this, "暂无群管理员")
        }
    }

    internal fun onAdminsAdded(userIds: IntArray) {
        hideLoading()
        // The count comes from the ids that were sent, not from the server reply. For example, 3
        // selected ids gives "成功设置 3 个管理员".
        ToastUtils.showSuccess(this, "成功设置 ${userIds.size} 个管理员")
        loadAdmins() // 刷新列表
    }

    private fun addAdmins(userIds: IntArray) {
        showLoading()
        AppLogger.d("A1a1", "GroupAdminsActivity - addAdmins: chatId=$chatId, userIds=${userIds.contentToString()}")
        
        // 调用API批量设置管理员
        NetworkManager.setGroupManager(chatId, userIds.toList(), object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(DispatchRunnable(21, this@GroupAdminsActivity, userIds))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupAdminsTask(this@GroupAdminsActivity, error, 0))
            }
        })
    }

    fun onAddAdminsError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "设置失败: $error")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.d("A1a1", "GroupAdminsActivity - onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        
        // Other request codes and cancelled results are ignored. A null or empty array is only
        // logged, and no request is sent.
        if (requestCode == REQUEST_CODE_SELECT_ADMIN && resultCode == RESULT_OK) {
            val selectedIds = data?.getIntArrayExtra("selected_user_ids")
            AppLogger.d("A1a1", "GroupAdminsActivity - Received user IDs: ${selectedIds?.contentToString() ?: "null"}")
            if (selectedIds != null && selectedIds.isNotEmpty()) {
                addAdmins(selectedIds)
            } else {
                AppLogger.e("A1a1", "GroupAdminsActivity - selectedIds is null or empty!")
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_admins)
        
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        role = intent.getIntExtra(EXTRA_ROLE, 3)
        
        initView()
        loadAdmins()
    }
    
    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_ROLE = "role"
        private const val REQUEST_CODE_SELECT_ADMIN = 1001

        /** The remove dialog's confirm button. */
        @JvmStatic
        fun onAdminOptionClick(dialog: Dialog, activity: GroupAdminsActivity, admin: GroupMember, view: View) {
            // The dialog is dismissed before the request starts. Because the companion object
            // belongs to this class, it can call the private removeAdmin.
            dialog.dismiss()
            activity.removeAdmin(admin)
        }
    }
}
