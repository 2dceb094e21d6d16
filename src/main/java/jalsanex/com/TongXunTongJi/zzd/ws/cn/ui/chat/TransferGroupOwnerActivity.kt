/*
 * Lets the user pick a group member and give group ownership to that member. onCreate reads the
 * chat id, sets up the list and fetches members through NetworkManager, and each network callback
 * posts a runnable to the UI thread. The public handlers onMembersLoaded, onLoadMembersError,
 * onOwnerTransferred and onTransferError hide the loading state and update the screen. Tapping a
 * member opens a bottom confirmation dialog, and confirmTransfer dismisses that dialog and calls
 * transferOwner with the member's uid. After a successful transfer a runnable is scheduled 1500 ms
 * later, and finishTransfer returns RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Dialog
import app.click.ActionClickListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 转让群主页面
 */
class TransferGroupOwnerActivity : BaseActivity() {
    
    private lateinit var rvMembers: RecyclerView
    private lateinit var adapter: GroupMemberAdapter
    
    /**
     * This stays 0 when the intent carries no chat id, and it is sent unchanged in both the
     * member-list request and the transfer request.
     */
    private var chatId: Int = 0
    private val members = mutableListOf<GroupMember>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_group_owner)
        
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        
        // initView must run before loadMembers because it initializes the lateinit adapter that
        // onMembersLoaded later notifies.
        initView()
        loadMembers()
    }
    
    private fun initView() {
        // 设置标题
        findViewById<TextView>(R.id.tv_title).text = "转让群主"
        
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        
        rvMembers = findViewById(R.id.rv_members)
        rvMembers.layoutManager = LinearLayoutManager(this)
        // The lambda gets the member from the adapter and opens the confirmation dialog for that
        // member.
        adapter = GroupMemberAdapter(members) { member ->
            showTransferConfirmDialog(member)
        }
        rvMembers.adapter = adapter
    }
    
    private fun loadMembers() {
        // The loading state shown here is hidden again by onMembersLoaded or onLoadMembersError.
        showLoading()
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                // Results are passed to runnables on the UI thread, because the callback may not
                // run where views can be touched.
                runOnUiThread(UiCallbackRunnable(24, this@TransferGroupOwnerActivity, data))
            }
            
            override fun onError(error: String) {
                runOnUiThread(TransferGroupOwnerRunnable(this@TransferGroupOwnerActivity, error, 0))
            }
        })
    }

    fun onLoadMembersError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "加载成员列表失败: $error")
    }
    
    fun showTransferConfirmDialog(member: GroupMember) {
        // 调试日志：查看成员信息
        val displayName = if (member.remark.isNotEmpty()) member.remark else member.name
        val nameSource = if (member.remark.isNotEmpty()) "群昵称" else "用户名"
        AppLogger.d("A1a1", "TransferGroupOwnerActivity: 准备转让给 displayName='$displayName' (来源:$nameSource), uid=${member.uid}")
        
        // 确认对话框视图
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_action, null)
        dialogView.findViewById<TextView>(R.id.tv_message).text = 
            "确定要将群主权限转让给「${displayName}」吗？转让后您将成为普通成员。"
        dialogView.findViewById<TextView>(R.id.btn_confirm).text = "确定转让"
        
        val confirmBtn = dialogView.findViewById<TextView>(R.id.btn_confirm)
        val cancelBtn = dialogView.findViewById<TextView>(R.id.btn_cancel)
        
        // 创建对话框
        val dialog = Dialog(this, R.style.BottomSheetDialogTheme)
        // A window feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        
        // 设置底部弹出位置和宽度
        dialog.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            // With a transparent background and zero decor padding, the dialog layout's own
            // background fills the full width at the bottom.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }
        
        confirmBtn.setOnClickListener(ActionClickListener(dialog, this, member, 10))
        
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    private fun transferOwner(newOwnerId: Int) {
        // The loading state shown here is hidden again by onOwnerTransferred or onTransferError.
        showLoading()
        NetworkManager.transferGroupOwner(chatId, newOwnerId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(TransferOwnerActionRunnable(this@TransferGroupOwnerActivity, 0))
            }
            
            override fun onError(error: String) {
                runOnUiThread(TransferGroupOwnerRunnable(this@TransferGroupOwnerActivity, error, 1))
            }
        })
    }

    fun onOwnerTransferred() {
        hideLoading()
        ToastUtils.showSuccess(this, "群主转让成功")
        
        // 延迟返回上一页
        Handler(Looper.getMainLooper()).postDelayed(TransferOwnerActionRunnable(this, 1), 1500)
    }

    fun finishTransfer() {
        // setResult has to come before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    fun onTransferError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "转让失败: $error")
    }
    
    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        const val REQUEST_CODE_TRANSFER_OWNER = 2001

        /** The confirm dialog's transfer button. */
        @JvmStatic
        fun confirmTransfer(dialog: Dialog, activity: TransferGroupOwnerActivity, member: GroupMember, view: android.view.View) {
            // The dialog is dismissed before the request starts, and the member's uid becomes the
            // new owner id.
            dialog.dismiss()
            activity.transferOwner(member.uid)
        }
    }

    fun onMembersLoaded(data: List<GroupMember>) {
        hideLoading()
        // members is a val that was handed to the adapter at creation, so its contents are
        // replaced in place instead of being reassigned.
        members.clear()
        members.addAll(data)
        adapter.notifyDataSetChanged()
    }
}
