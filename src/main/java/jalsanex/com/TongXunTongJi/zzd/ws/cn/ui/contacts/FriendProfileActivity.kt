/*
 * Shows a contact's profile for the user id passed in the launching intent, and lets the user edit
 * the remark and description or delete the contact. onCreate binds the views in initViews and then
 * calls loadUserDetail, whose response is copied into the profile fields and views by
 * updateUIWithData. openEditPage and the delete dialog read those same fields, so before the
 * detail arrives they see empty strings. Edits come back through onActivityResult under
 * REQUEST_CODE_EDIT. Deletion runs in order: the confirm dialog, then the server call, then local
 * cleanup on a background thread, then finish with RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FriendSourceFormatter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class FriendProfileActivity : BaseActivity() {

    companion object {
        /**
         * Ties the edit page launch in openEditPage to the result check in onActivityResult; any
         * other request code is ignored there.
         */
        private const val REQUEST_CODE_EDIT = 1001
    }

    private var userId: Int = 0

    /**
     * These fields hold the last loaded profile and start empty, false or 0 until updateUIWithData
     * runs.
     */
    private var userName: String = ""
    private var userPhone: String = ""
    private var userPhoneHide: String = ""
    private var userSignature: String = ""
    private var remark: String = ""
    private var describe: String = ""
    private var isFriend: Boolean = false
    private var addSource: Int = 0
    /**
     * The lateinit views are assigned in initViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvRemarkName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvSignature: TextView
    private lateinit var tvSource: TextView
    private lateinit var tvCommonGroupsCount: TextView
    private lateinit var btnDeleteContact: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_profile)

        // A missing extra gives 0, and that id is still requested.
        userId = intent.getIntExtra("user_id", 0)

        // initViews must come first, because the load's success handler writes to the lateinit
        // views.
        initViews()
        loadUserDetail()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).text = "朋友资料"

        tvRemarkName = findViewById(R.id.tvRemarkName)
        tvPhone = findViewById(R.id.tvPhone)
        tvDescription = findViewById(R.id.tvDescription)
        tvSignature = findViewById(R.id.tvSignature)
        tvSource = findViewById(R.id.tvSource)
        tvCommonGroupsCount = findViewById(R.id.tvCommonGroupsCount)
        btnDeleteContact = findViewById(R.id.btnDeleteContact)

        // 修改备注和描述
        findViewById<View>(R.id.llRemarkAndDescription).setOnClickListener { openEditPage() }
        // Both entries open the same edit page.
        findViewById<View>(R.id.remove_title).setOnClickListener { openEditPage() }
        // 共同群聊
        findViewById<View>(R.id.rlCommonGroups).setOnClickListener { onCommonGroupsClick() }
        // 删除联系人
        btnDeleteContact.setOnClickListener { showDeleteConfirmDialog() }
    }

    private fun loadUserDetail() {
        showLoading()

        // Both results switch to the UI thread before hiding the loading indicator, so views are
        // only touched there.
        NetworkManager.getUserDetail(userId, object : NetworkManager.Callback<UserDetailResponse> {
            override fun onSuccess(data: UserDetailResponse) {
                runOnUiThread {
                    hideLoading()
                    updateUIWithData(data)
                }
            }

            override fun onError(error: String) {
                runOnUiThread { onLoadUserDetailError(error) }
            }
        })
    }

    fun onLoadUserDetailError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "加载失败: " + error)
    }

    /**
     * The editor's answer comes back through onActivityResult under REQUEST_CODE_EDIT, read from
     * "new_remark" and "new_describe".
     */
    fun onCommonGroupsClick() {
        ToastUtils.showText(this, "共同群聊功能待实现")
    }

    fun openEditPage() {
        // Passes the remark and describe held right now, so the editor starts from what the page
        // shows; if the load has not succeeded yet these are empty.
        val intent = Intent(this@FriendProfileActivity, FriendProfileEditActivity::class.java).apply {
            putExtra("user_id", userId)
            putExtra("remark", remark)
            putExtra("describe", describe)
            putExtra("user_name", userName)
        }
        // The edit page's answer is read in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_EDIT)
    }

    fun showDeleteConfirmDialog() {
        // 检查userName是否为空或空字符串
        val displayName = userName?.takeIf { it.isNotBlank() }?.let { name ->
            "删除联系人 \"" + name + "\""
        } ?: "删除联系人"

        // The key is built from userId, so each contact gets its own key. deleteFriend runs only
        // from onAction, when the user picks the delete action.
        SkyDialogs.showBottomAction(
            this@FriendProfileActivity,
            displayName,
            "将同时删除与该联系人的聊天记录",
            "删除联系人",
            key = "delete_friend_" + userId,
            onAction = { deleteFriend() }
        )
    }

    fun deleteFriend() {
        showLoading()

        NetworkManager.deleteFriend(userId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {

                // 删除本地聊天会话和消息数据
                deleteLocalData()

                runOnUiThread { onDeleteSuccess() }
            }

            override fun onError(error: String) {
                runOnUiThread { onDeleteError(error) }
            }
        })
    }

    fun onDeleteSuccess() {
        hideLoading()
        ToastUtils.showSuccess(this, "删除成功")
        // The result is set before finish so the calling screen receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    fun onDeleteError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "删除失败: " + error)
    }

    /**
     * 删除本地缓存的聊天消息和用户信息数据
     */
    internal fun deleteLocalData() {
        // 在后台线程执行数据库操作
        Thread { runDeleteLocalData() }.start()
    }

    fun runDeleteLocalData() {
            // Any exception ends the cleanup silently. If the cache delete throws, messages may
            // already be cleared while the cache entry remains.
            try {
                // The activity itself is passed as the context for opening the database.
                val database = DatabaseManager.getDatabase(this)
                val messageDao = database.messageDao()
                val userInfoCacheDao = database.userInfoCacheDao()
                // Messages are located through the chat tied to this user id, not through the user
                // id directly.
                val chatId = messageDao.getChatIdByUserId(userId)
                // A null or non-positive chat id means there is nothing to clear. The user cache
                // entry is deleted either way.
                if (chatId != null && chatId > 0) {
                    messageDao.clearByChatId(chatId)
                }
                userInfoCacheDao.delete(userId)
            } catch (e: Exception) {
                // 本地清理失败时忽略
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK return updates the page. A null extra leaves that field unchanged, and
        // an empty one shows 未设置.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            // 从编辑页面返回，更新数据
            val newRemark = data?.getStringExtra("new_remark")
            val newDescribe = data?.getStringExtra("new_describe")

            if (newRemark != null) {
                remark = newRemark
                // isBlank is used, so a remark of only spaces is stored as sent but displayed as
                // 未设置.
                tvRemarkName.text = if (remark.isBlank()) "未设置" else remark
            }
            if (newDescribe != null) {
                describe = newDescribe
                tvDescription.text = if (describe.isBlank()) "未设置" else describe
            }
        }
    }

    /**
     * Runs on the UI thread, called from the success handler of loadUserDetail.
     */
    internal fun updateUIWithData(data: UserDetailResponse) {
        // A null user or relationship keeps the previous values, which start as empty strings.
        data.user?.let { user ->
            userName = user.name ?: ""
            userPhone = user.phone ?: ""
            userPhoneHide = user.phone_hide ?: ""
            userSignature = user.signature ?: ""
        }

        data.relationship?.let { rel ->
            remark = rel.remark ?: ""
            describe = rel.describe ?: ""
            // Only the value 1 counts as a friend.
            isFriend = rel.is_friend == 1
            // When add_source is null the value becomes 0, and that 0 still goes to
            // FriendSourceFormatter below.
            addSource = rel.add_source ?: 0 // 记录添加来源
        }

        tvRemarkName.text = if (remark.isBlank()) "未设置" else remark
        // The hidden form of the phone number is shown, not userPhone.
        tvPhone.text = userPhoneHide
        tvDescription.text = if (describe.isBlank()) "未设置" else describe
        tvSignature.text = if (userSignature.isBlank()) "未设置个性签名" else userSignature
        tvSource.text = FriendSourceFormatter.format(addSource)
        // Always shows 0个, whatever the response holds.
        tvCommonGroupsCount.text = "0" + "个"
    }
}
