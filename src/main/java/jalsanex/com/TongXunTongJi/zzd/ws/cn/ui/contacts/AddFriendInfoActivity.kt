/*
 * Shows another user's profile and lets the viewer send that user a friend request or set a remark
 * for them. onCreate reads the id and the rejected flag from the Intent, binds the views, then
 * fills the fields from Intent extras and draws the screen. If key fields are still blank, it
 * fetches the user's details from NetworkManager, overwrites the fields and draws the screen
 * again. The action button opens SendFriendRequestActivity, and a RESULT_OK from it is passed back
 * to this screen's caller. A remark change goes to the server first, and only after success is it
 * written to the local database on a worker thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FriendSourceFormatter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssLoad
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class AddFriendInfoActivity : BaseActivity() {

    /**
     * Defaults to 0 when the "user_id" extra is absent; it keys the network calls, the remark
     * dialog tag and the cache row.
     */
    private var userId: Int = 0
    private var userName: String = ""
    private var userPhone: String = ""
    private var userPhoneHide: String = ""
    private var userSignature: String = ""
    private var userAvatar: String = ""
    private var userSex: String = ""
    private var isFriend: Boolean = false
    /**
     * A value of 0 or less counts as unknown and makes needsRefresh return true.
     */
    private var addSource: Int = 0
    private var remark: String = ""
    private var describe: String = ""
    private var isRejected: Boolean = false  // 是否是被拒绝的好友

    lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvGenderTag: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvSignature: TextView
    private lateinit var tvSource: TextView
    private var tvRemark: TextView? = null
    private var tvDescribe: TextView? = null
    private var llRemark: View? = null
    private var llDescribe: View? = null
    private lateinit var btnAction: Button

    /**
     * Registered in a field initializer, so registration happens before the activity is started,
     * as the result API requires.
     */
    private val editDescribeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onEditDescribeResult(result) }

    /**
     * Changes state only on RESULT_OK with a non-null "result_describe" extra. An empty string is
     * stored but shown as "未设置".
     */
    fun onEditDescribeResult(result: androidx.activity.result.ActivityResult) {
            if (result.resultCode == RESULT_OK) {
                val newDescribe = result.data?.getStringExtra("result_describe")
                if (newDescribe != null) {
                    describe = newDescribe
                    tvDescribe?.text = if (describe.isNotEmpty()) describe else "未设置"
                    updateLocalCache(remark, describe)
                }
            }
    }

    private val sendFriendRequestLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSendRequestResult(result) }

    /**
     * On success this screen returns RESULT_OK to its own caller and closes; any other result
     * leaves it open.
     */
    fun onSendRequestResult(result: androidx.activity.result.ActivityResult) {
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
    }

    /**
     * The order matters: updateUI, called from useIntentData, touches the lateinit views, so
     * initViews must run first. needsRefresh then judges the values that came from the Intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend_info)
        
        userId = intent.getIntExtra("user_id", 0)
        isRejected = intent.getBooleanExtra("rejected", false)

        initViews()
        useIntentData()

        if (needsRefresh()) {
            loadUserDetail()
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title_center).text = "用户信息"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = findViewById(R.id.tv_name)
        tvGenderTag = findViewById(R.id.tv_gender_tag)
        tvPhone = findViewById(R.id.tv_phone)
        tvSignature = findViewById(R.id.tv_signature)
        tvSource = findViewById(R.id.tv_source)
        tvRemark = findViewById(R.id.tv_remark)
        tvDescribe = null
        llDescribe = null
        btnAction = findViewById(R.id.btn_action)

        // 添加备注按钮点击事件
        llRemark?.setOnClickListener { showEditRemarkDialog() }
    }

    /**
     * Runs on the UI thread after a successful fetch, replacing the Intent values with server
     * data.
     */
    fun onUserDetailLoaded(data: UserDetailResponse) {
        hideLoading()
        updateUIWithData(data)
    }

    /**
     * The callbacks may arrive off the main thread, so both paths hop to the UI thread before
     * touching views. Error handling goes through AddFriendInfoTask with code 1.
     */
    private fun loadUserDetail() {
        showLoading()
        NetworkManager.getUserDetail(userId, object : NetworkManager.Callback<UserDetailResponse> {
            override fun onSuccess(data: UserDetailResponse) {
                runOnUiThread { onUserDetailLoaded(data) }
            }

            override fun onError(error: String) {
                runOnUiThread(AddFriendInfoTask(this@AddFriendInfoActivity, error, 1))
            }
        })
    }

    /**
     * After a failed fetch, the screen re-reads the Intent extras and redraws, so it still shows
     * whatever the caller passed in.
     */
    fun onLoadUserDetailError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "加载失败: $error")
        useIntentData()
    }

    /**
     * A null user or relationship block leaves the matching fields unchanged. Null values inside a
     * block become empty strings, and is_friend counts as true only when it equals 1.
     */
    private fun updateUIWithData(detail: UserDetailResponse) {
        val user = detail.user
        if (user != null) {
            userName = user.name?.toString() ?: ""
            userPhone = user.phone?.toString() ?: ""
            userPhoneHide = user.phone_hide?.toString() ?: ""
            userSignature = user.signature?.toString() ?: ""
            userAvatar = user.avatar_url?.toString() ?: ""
            userSex = user.sex?.toString() ?: ""
        }

        val relationship = detail.relationship
        if (relationship != null) {
            val source = relationship.add_source
            // A null or zero add_source keeps the Intent's value; for example, an Intent source of
            // 3 survives a server value of 0.
            if (source != null && source != 0) {
                addSource = source
            }
            isFriend = relationship.is_friend == 1
            remark = relationship.remark?.toString() ?: ""
            describe = relationship.describe?.toString() ?: ""
        }

        updateUI()
    }

    /**
     * Example: name "A", avatar set, addSource 2, but both phone fields blank gives true, so the
     * details are fetched.
     */
    private fun needsRefresh(): Boolean {
        // 如果缺少关键信息，需要刷新
        return userName.isBlank() || 
               userAvatar.isBlank() || 
               addSource <= 0 ||
               (userPhoneHide.isBlank() && userPhone.isBlank())
    }

    /**
     * Missing extras fall back to "", false or 0, which is what makes needsRefresh trigger later.
     */
    private fun useIntentData() {
        userName = intent.getStringExtra("user_name") ?: ""
        userPhone = intent.getStringExtra("user_phone") ?: ""
        isFriend = intent.getBooleanExtra("is_friend", false)
        userSignature = intent.getStringExtra("user_signature") ?: ""
        userAvatar = intent.getStringExtra("user_avatar") ?: ""
        userSex = intent.getStringExtra("user_sex") ?: ""
        addSource = intent.getIntExtra("add_source", 0)

        updateUI()
    }

    /**
     * Redraws the whole screen from the fields. It is called from the Intent path and from the
     * server path, so it must stay safe to run repeatedly.
     */
    private fun updateUI() {
        // 头像使用OssLoad加载
        ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
        // The placeholder is set first because the signed URL resolves through a callback, and an
        // earlier image must not stay visible meanwhile.
        if (userAvatar.isNotEmpty()) {
            OssUrlSigner.resolveUrl(this, userAvatar) { url ->
                OssLoad.load(this, url, ivAvatar, R.drawable.ic_avatar_placeholder)
            }
        }

        // 姓名 - 如果有备注则显示备注
        val displayName = if (remark.isNotEmpty()) remark else userName
        // A non-empty remark takes precedence over the user's own name.
        tvName.text = displayName

        // 手机号（使用隐藏版本如果存在，否则使用脱敏处理）
        val displayPhone = when {
            // The server's pre-hidden phone wins; the raw phone is masked locally only when no
            // hidden form exists.
            userPhoneHide.isNotEmpty() -> userPhoneHide
            userPhone.isNotEmpty() -> maskPhoneNumber(userPhone)
            else -> ""
        }
        tvPhone.text = if (displayPhone.isNotEmpty()) displayPhone else ""

        // 签名
        tvSignature.text = if (userSignature.isNotEmpty()) userSignature else ""

        // 性别图标
        when (userSex) {
            "男" -> {
                // Only the exact strings "男" and "女" get an icon; any other value, including "",
                // shows the text "未知" with the drawables cleared.
                tvGenderTag.text = ""
                setGenderIcon(tvGenderTag, R.drawable.ic_gender_male)
                tvGenderTag.visibility = View.VISIBLE
            }
            "女" -> {
                tvGenderTag.text = ""
                setGenderIcon(tvGenderTag, R.drawable.ic_gender_female)
                tvGenderTag.visibility = View.VISIBLE
            }
            else -> {
                tvGenderTag.text = "未知"
                tvGenderTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tvGenderTag.visibility = View.VISIBLE
            }
        }

        // 添加来源
        tvSource.text = FriendSourceFormatter.format(addSource)

        // 备注布局和说明布局隐藏
        llRemark?.visibility = View.GONE
        llDescribe?.visibility = View.GONE

        // 按钮始终显示（明确设置为VISIBLE）
        btnAction.visibility = View.VISIBLE
        
        // Both branches launch the same request Intent; only the button label differs.
        if (isRejected) {
            btnAction.text = "已拒绝验证"
            btnAction.setOnClickListener {
                val intent = Intent(this, SendFriendRequestActivity::class.java)
                intent.putExtra("user_id", userId)
                intent.putExtra("user_name", userName)
                intent.putExtra("add_source", addSource)
                sendFriendRequestLauncher.launch(intent)
            }
        } else {
            btnAction.text = "添加到通讯录"
            btnAction.setOnClickListener {
                val intent = Intent(this, SendFriendRequestActivity::class.java)
                intent.putExtra("user_id", userId)
                intent.putExtra("user_name", userName)
                intent.putExtra("add_source", addSource)
                sendFriendRequestLauncher.launch(intent)
            }
        }
    }

    /**
     * setCompoundDrawables uses the bounds already on the drawable, so the icon is sized to 18dp
     * first. At density 3.0 that is 54px square. A null drawable leaves the view unchanged.
     */
    private fun setGenderIcon(textView: TextView, drawableRes: Int) {
        val drawable = ContextCompat.getDrawable(this, drawableRes)
        if (drawable != null) {
            val density = resources.displayMetrics.density
            val iconSize = (18 * density).toInt()
            drawable.setBounds(0, 0, iconSize, iconSize)
            textView.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Keeps the first 3 and last 4 characters, so "13812345678" becomes "138****5678". A
     * 7-character input such as "1234567" gives "123****4567", and anything shorter is returned
     * unmasked.
     */
    private fun maskPhoneNumber(phone: String): String {
        if (phone.length < 7) return phone
        val start = phone.substring(0, 3)
        val end = phone.substring(phone.length - 4)
        return "$start****$end"
    }

    // 显示编辑备注对话框
    private fun showEditRemarkDialog() {
        // The dialog is pre-filled with the current remark and tagged per user. Its outcome is
        // handled by AddFriendInfoLambda with code 0.
        SkyDialogs.showEditNameDialog(
            this,
            "设置备注",
            "请输入备注名",
            remark,
            20,
            true,
            "edit_remark_$userId",
            AddFriendInfoLambda(this, 0)
        )
    }

    // 更新备注
    fun updateRemark(newRemark: String) {
        // The loading indicator stays up until AddFriendInfoTask handles the result on the UI
        // thread, with code 2 for success and code 3 for error.
        showLoading()
        NetworkManager.updateFriendRemark(userId, newRemark, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(AddFriendInfoTask(this@AddFriendInfoActivity, newRemark, 2))
            }

            override fun onError(error: String) {
                runOnUiThread(AddFriendInfoTask(this@AddFriendInfoActivity, error, 3))
            }
        })
    }

    /**
     * The remark becomes visible on screen and in the cache only after the server has accepted it.
     */
    fun onUpdateRemarkSuccess(newRemark: String) {
        hideLoading()
        remark = newRemark
        tvRemark?.text = if (newRemark.isNotEmpty()) newRemark else "未设置"

        updateLocalCache(newRemark, describe)
        showSuccessDialog("修改成功")
    }

    /**
     * The remark field and the cache are left untouched, so the screen keeps the old value.
     */
    fun onUpdateRemarkError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "修改失败: $error")
    }

    // 更新本地数据库缓存
    private fun updateLocalCache(newRemark: String, newDescribe: String) {
        // Database work runs on a new plain thread so the UI thread is not blocked.
        // AddFriendInfoTask with code 0 receives only the remark.
        Thread(AddFriendInfoTask(this, newRemark, 0)).start()
    }

    /**
     * Upserts the cache row. An existing row keeps its other columns and changes only the remark
     * and the timestamp, while a new row also takes the current name and avatar. Any exception is
     * logged and swallowed, so the screen is never affected.
     */
    fun saveUserInfoCache(newRemark: String) {
            try {
                val db = DatabaseManager.getDatabase(this@AddFriendInfoActivity)
                val existing = db.userInfoCacheDao().getUserInfo(userId)
                if (existing != null) {
                    val updated = existing.copy(
                        remark = newRemark,
                        lastUpdated = System.currentTimeMillis()
                    )
                    db.userInfoCacheDao().insert(updated)
                } else {
                    db.userInfoCacheDao().insert(
                        UserInfoCache(
                            userId = userId,
                            name = userName,
                            remark = newRemark,
                            avatarUrl = userAvatar,
                            lastUpdated = System.currentTimeMillis()
                        )
                    )
                }
                
                // A blank name falls back to "用户" plus the id, for example "用户42" for id 42. The
                // remark is not used for the message sender name.
                val resolvedDisplayName = userName.takeIf { it.isNotBlank() } ?: "用户$userId"
                db.messageDao().updateSenderInfoForUser(userId, resolvedDisplayName, "")
            } catch (e: Exception) {
                AppLogger.e("AddFriendInfo", "Failed to update local cache", e)
            }
    }

}
