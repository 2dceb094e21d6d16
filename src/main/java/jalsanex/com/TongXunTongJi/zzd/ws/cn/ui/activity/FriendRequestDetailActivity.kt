/*
 * Shows one person and the actions open to the current user, reached either through a friend
 * request or a plain user lookup. onCreate reads the intent extras, binds the views, draws once
 * from the extras, then reload() asks the server. Each network callback sets the fields and posts
 * work through runOnUiThread, and refreshViews derives every row, button and status text from
 * mode, status, isFriend, isActive and userId. The companion's static handlers receive the
 * activity as an argument and reach its private fields, which a companion object may do.
 * updatingViews marks switch changes made by code so they send no block request.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequestDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatLauncher
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.FriendProfileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BlacklistStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FriendSourceFormatter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * A friend request (mode 0, opened from the new-friends list with the request's extras) or a user's
 * details (mode 1, opened with start(ctx, userId)). A pending request received from someone else
 * can be accepted or refused; a friend can be messaged, given a remark, blocked, or opened in
 * FriendProfileActivity (more); anyone else can be added.
 */
class FriendRequestDetailActivity : BaseActivity() {

    companion object {
        /**
         * Values of the "mode" extra; a missing extra falls back to MODE_USER.
         */
        private const val MODE_REQUEST = 0
        private const val MODE_USER = 1

        fun start(context: Context, userId: Int) = FriendRequestNavigator.start(this, context, userId)

        @JvmStatic
        fun onBackClicked(activity: FriendRequestDetailActivity, view: View) = activity.finish()

        @JvmStatic
        fun onAcceptClicked(activity: FriendRequestDetailActivity, view: View) = activity.acceptRequest()

        @JvmStatic
        fun onRefuseClicked(activity: FriendRequestDetailActivity, view: View) = activity.refuseRequest()

        @JvmStatic
        fun onSendMessageClicked(activity: FriendRequestDetailActivity, view: View) {
            // Uses displayName, so a set remark is passed instead of the user's own name.
            ChatLauncher.startChatFromFriendRequest(activity, activity.userId, activity.displayName())
        }

        @JvmStatic
        fun onAddFriendClicked(activity: FriendRequestDetailActivity, view: View) {
            val intent = Intent(activity, AddFriendInfoActivity::class.java).apply {
                putExtra("user_id", activity.userId)
                putExtra("user_name", activity.name)
                putExtra("user_avatar", activity.avatar)
                putExtra("user_signature", activity.signature)
                putExtra("is_friend", false)
                putExtra("add_source", activity.addSource)
                // A refused request re-opens the add screen labelled as refused.
                putExtra("rejected", activity.mode == MODE_REQUEST && activity.status == 3)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun onRemarkClicked(activity: FriendRequestDetailActivity, view: View) {
            // The edited text goes to updateRemark, which stores it locally only after the server
            // accepts it.
            SkyDialogs.showEditNameDialog(
                activity,
                "设置备注",
                "请输入备注名",
                activity.remark,
                20,
                true,
                "edit_remark_" + activity.userId
            ) { newRemark -> activity.updateRemark(newRemark) }
        }

        @JvmStatic
        fun onMoreClicked(activity: FriendRequestDetailActivity, view: View) {
            // Launched through profileLauncher so that the profile page's result decides whether
            // this page closes or reloads.
            activity.profileLauncher.launch(
                Intent(activity, FriendProfileActivity::class.java).putExtra("user_id", activity.userId)
            )
        }

        @JvmStatic
        fun onBlockSwitchChanged(activity: FriendRequestDetailActivity, button: CompoundButton, isChecked: Boolean) {
            // Changes made by refreshViews, and re-setting the current state, send nothing.
            if (activity.updatingViews || isChecked == activity.isBlocked) return
            // The switch already shows the new state while the request runs; isBlocked still holds
            // the old one.
            activity.showLoading()
            NetworkManager.blockFriend(activity.userId, isChecked, object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    activity.runOnUiThread {
                        activity.hideLoading()
                        // isBlocked changes only on success, so a failure can put the switch back.
                        // The local BlacklistStore copy is also what fetchRequestData reads for
                        // the blocked state.
                        activity.isBlocked = isChecked
                        BlacklistStore.setBlocked(activity, activity.userId, isChecked)
                        ToastUtils.showSuccess(activity, if (isChecked) "已加入黑名单" else "已移出黑名单")
                    }
                }

                override fun onError(error: String) {
                    // The error is posted in a runnable built with kind 0.
                    activity.runOnUiThread(FriendRequestActionRunnable(activity, isChecked, error, 0))
                }
            })
        }

        /** FriendRequestActionRunnable kind 0: the block switch goes back to the saved state. */
        @JvmStatic
        fun onBlockFailed(activity: FriendRequestDetailActivity, isChecked: Boolean, error: String) {
            activity.hideLoading()
            // The flag brackets the reset so onBlockSwitchChanged returns early: after a failed
            // block, the switch goes back to unchecked without sending an unblock request.
            activity.updatingViews = true
            activity.switchBlock.isChecked = activity.isBlocked
            activity.updatingViews = false
            ToastUtils.showText(activity, error)
        }

        @JvmStatic
        fun refreshRequestViews(activity: FriendRequestDetailActivity) {
            // Hides the loading view, then redraws from whatever the fetch stored in the fields.
            activity.hideLoading()
            activity.refreshViews()
        }

        @JvmStatic
        fun showLoadFailed(activity: FriendRequestDetailActivity) {
            // Unlike onFetchFailed, this shows no error text; the page keeps its earlier values.
            activity.hideLoading()
            ToastUtils.showText(activity, "加载失败")
        }

        @JvmStatic
        fun finishPage(activity: FriendRequestDetailActivity) = activity.finish()

        @JvmStatic
        fun onAcceptSucceeded(activity: FriendRequestDetailActivity) {
            activity.hideLoading()
            // The fields are set locally instead of being fetched again. With isFriend true,
            // refreshViews hides accept and refuse and shows send message, remark and block;
            // RESULT_OK reaches the opener when this page finishes.
            activity.status = 2
            activity.isFriend = true
            activity.setResult(RESULT_OK)
            ToastUtils.showSuccess(activity, "已通过好友申请")
            activity.refreshViews()
        }

        @JvmStatic
        fun onRefuseSucceeded(activity: FriendRequestDetailActivity) {
            activity.hideLoading()
            // Status 3 makes refreshViews show the refused text and, since nothing is pending any
            // more, the add button.
            activity.status = 3
            activity.setResult(RESULT_OK)
            ToastUtils.showSuccess(activity, "已拒绝")
            activity.refreshViews()
        }

        /**
         * Each failure handler hides the loading view and toasts the error behind a prefix; the
         * fields and views stay as they were.
         */
        fun onAcceptFailed(activity: FriendRequestDetailActivity, error: String) {
            activity.hideLoading()
            ToastUtils.showText(activity, "操作失败: $error")
        }

        fun onFetchFailed(activity: FriendRequestDetailActivity, error: String) {
            activity.hideLoading()
            ToastUtils.showText(activity, "加载失败: $error")
        }

        fun onUserDetailFailed(activity: FriendRequestDetailActivity, error: String) {
            activity.hideLoading()
            ToastUtils.showText(activity, "加载失败: $error")
        }

        fun onRefuseFailed(activity: FriendRequestDetailActivity, error: String) {
            activity.hideLoading()
            ToastUtils.showText(activity, "操作失败: $error")
        }
    }

    private var mode = MODE_USER
    private var requestId = 0
    /**
     * Request status as this page reads it: 1 pending, 2 set after accepting, 3 refused.
     */
    private var status = 0
    /**
     * True when the current user sent the request; refreshViews then shows the waiting text in
     * place of the accept and refuse buttons.
     */
    private var isActive = false
    /**
     * Stays 0 until the extra or a reply gives an id; refreshViews hides the add button while it
     * is not positive.
     */
    private var userId = 0
    private var name = ""
    private var avatar = ""
    private var message = ""
    private var phone = ""
    private var signature = ""
    private var remark = ""
    private var addSource = 0
    private var isFriend = false
    private var isBlocked = false
    /**
     * The avatar last handed to the image loader. Starting as null makes the first refreshViews
     * always set the image, and later calls skip an unchanged avatar.
     */
    private var shownAvatar: String? = null
    /**
     * True while code sets the block switch, so its listener ignores that change.
     */
    private var updatingViews = false

    lateinit var ivAvatar: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivMore: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvSignature: TextView
    private lateinit var tvSource: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvStatus: TextView
    private lateinit var llRemark: View
    private lateinit var tvRemark: TextView
    private lateinit var llBlock: View
    private lateinit var switchBlock: SwitchCompat
    private lateinit var btnAccept: Button
    private lateinit var btnRefuse: Button
    private lateinit var btnSendMessage: Button
    private lateinit var btnAddFriend: Button

    /** FriendProfileActivity answers RESULT_OK only after deleting the friend. */
    private val profileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finishPage(this)
        } else {
            // Any other result, such as going back, reloads the data so changes made on the
            // profile page appear here.
            reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_request_detail)

        // Missing extras fall back to defaults: mode becomes MODE_USER, ids and status become 0,
        // and strings become empty.
        mode = intent.getIntExtra("mode", MODE_USER)
        userId = intent.getIntExtra("user_id", 0)
        requestId = intent.getIntExtra("request_id", 0)
        status = intent.getIntExtra("status", 0)
        name = intent.getStringExtra("name") ?: ""
        avatar = intent.getStringExtra("avatar") ?: ""
        message = intent.getStringExtra("message") ?: ""
        addSource = intent.getIntExtra("add_source", 0)
        isActive = intent.getBooleanExtra("is_active", false)

        // Order matters. The lateinit views must be bound before refreshViews touches them, the
        // first draw shows the extras at once, and reload then replaces them with server data.
        initViews()
        refreshViews()
        reload()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        ivAvatar = findViewById(R.id.ivAvatar)
        ivMore = findViewById(R.id.ivMore)
        tvName = findViewById(R.id.tvName)
        tvPhone = findViewById(R.id.tvPhone)
        tvSignature = findViewById(R.id.tvSignature)
        tvSource = findViewById(R.id.tvSource)
        tvMessage = findViewById(R.id.tvMessage)
        tvStatus = findViewById(R.id.tvStatus)
        llRemark = findViewById(R.id.llRemark)
        tvRemark = findViewById(R.id.tvRemark)
        llBlock = findViewById(R.id.llBlock)
        switchBlock = findViewById(R.id.switchBlock)
        btnAccept = findViewById(R.id.btnAccept)
        btnRefuse = findViewById(R.id.btnRefuse)
        btnSendMessage = findViewById(R.id.btnSendMessage)
        btnAddFriend = findViewById(R.id.btnAddFriend)

        // Set once, because mode does not change after onCreate.
        tvTitle.text = if (mode == MODE_REQUEST) "好友申请" else "详细资料"
        // Each control gets its own listener object, built with a different number.
        findViewById<View>(R.id.ivBack).setOnClickListener(FriendRequestClickListener(this, 0))
        btnAccept.setOnClickListener(FriendRequestClickListener(this, 1))
        btnRefuse.setOnClickListener(FriendRequestClickListener(this, 2))
        btnSendMessage.setOnClickListener(FriendRequestClickListener(this, 3))
        btnAddFriend.setOnClickListener(FriendRequestClickListener(this, 4))
        llRemark.setOnClickListener(FriendRequestClickListener(this, 5))
        ivMore.setOnClickListener(FriendRequestClickListener(this, 6))
        // refreshViews sets isChecked under updatingViews, so only toggles made by the user reach
        // the block request.
        switchBlock.setOnCheckedChangeListener { button, isChecked -> onBlockSwitchChanged(this, button, isChecked) }
    }

    private fun reload() {
        showLoading()
        // Request mode loads through requestId and user mode through userId.
        if (mode == MODE_REQUEST) fetchRequestData() else loadUserDetail()
    }

    private fun displayName(): String = remark.ifEmpty { name }

    private fun fetchRequestData() {
        NetworkManager.getFriendRequestInfo(requestId, object : NetworkManager.Callback<FriendRequestDetailResponse> {
            override fun onSuccess(data: FriendRequestDetailResponse) {
                val user = data.user
                // Without a user the fields stay untouched, and the runnable gets kind 1 instead
                // of 0.
                if (user == null) {
                    runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 1))
                    return
                }
                userId = user.id
                // A null name or avatar keeps the value from the extras here, whereas
                // loadUserDetail clears it to empty.
                name = user.name ?: name
                avatar = user.avatar_url ?: avatar
                phone = user.phone_hide ?: ""
                signature = user.signature ?: ""
                isFriend = data.relationship?.is_friend == 1
                remark = data.relationship?.remark ?: ""
                // Status and message change only when the reply carries them; otherwise the extras
                // stay.
                data.request?.status?.let { status = it }
                data.request?.message?.let { message = it }
                // The first candidate that FriendSourceFormatter accepts wins, in this order, with
                // the value from the extra as the last choice.
                addSource = FriendSourceFormatter.firstValid(
                    data.request?.source, data.source, data.relationship?.add_source, addSource
                )
                // In request mode the blocked state comes only from the local store.
                isBlocked = BlacklistStore.isBlocked(this@FriendRequestDetailActivity, userId)
                runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(UiTaskRunnable(this@FriendRequestDetailActivity, error, 1))
            }
        })
    }

    private fun loadUserDetail() {
        NetworkManager.getUserDetail(userId, object : NetworkManager.Callback<UserDetailResponse> {
            override fun onSuccess(data: UserDetailResponse) {
                val user = data.user
                if (user == null) {
                    runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 1))
                    return
                }
                name = user.name ?: ""
                avatar = user.avatar_url ?: ""
                phone = user.phone_hide ?: ""
                signature = user.signature ?: ""
                isFriend = data.relationship?.is_friend == 1
                remark = data.relationship?.remark ?: ""
                // A missing relationship resets the source to 0 and, above, clears the remark and
                // the friend flag.
                addSource = data.relationship?.add_source ?: 0
                // Either the server flag or the local store marks the user as blocked.
                isBlocked = data.in_black == true || BlacklistStore.isBlocked(this@FriendRequestDetailActivity, userId)
                runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(UiTaskRunnable(this@FriendRequestDetailActivity, error, 3))
            }
        })
    }

    /**
     * Uses requestId; the accept button shows only in request mode, where that id comes from the
     * extras.
     */
    private fun acceptRequest() {
        showLoading()
        NetworkManager.acceptFriendRequest(requestId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 3))
            }

            override fun onError(error: String) {
                runOnUiThread(UiTaskRunnable(this@FriendRequestDetailActivity, error, 0))
            }
        })
    }

    private fun refuseRequest() {
        showLoading()
        NetworkManager.refuseFriendRequest(requestId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(FriendRequestTask(this@FriendRequestDetailActivity, 4))
            }

            override fun onError(error: String) {
                runOnUiThread(UiTaskRunnable(this@FriendRequestDetailActivity, error, 4))
            }
        })
    }

    /**
     * remark changes only after the server accepts, so a failure leaves the old remark on screen.
     */
    private fun updateRemark(newRemark: String) {
        showLoading()
        NetworkManager.updateFriendRemark(userId, newRemark, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    hideLoading()
                    remark = newRemark
                    refreshViews()
                    // The short message dialog appears after the views already show the new
                    // remark.
                    showSuccessDialog("修改成功")
                }
            }

            override fun onError(error: String) {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showText(this@FriendRequestDetailActivity, "修改失败: $error")
                }
            }
        })
    }

    private fun refreshViews() {
        tvName.text = displayName()
        tvPhone.text = phone
        // Empty fields hide their rows instead of showing blank lines.
        tvPhone.visibility = if (phone.isNotEmpty()) View.VISIBLE else View.GONE
        tvSignature.text = signature
        tvSignature.visibility = if (signature.isNotEmpty()) View.VISIBLE else View.GONE
        tvSource.text = FriendSourceFormatter.format(addSource)
        tvMessage.text = message
        // The request message shows only in request mode.
        tvMessage.visibility = if (mode == MODE_REQUEST && message.isNotEmpty()) View.VISIBLE else View.GONE
        tvRemark.text = remark.ifEmpty { "未设置" }

        // Remark, blacklist and the profile page only apply to friends.
        llRemark.visibility = if (isFriend) View.VISIBLE else View.GONE
        llBlock.visibility = if (isFriend) View.VISIBLE else View.GONE
        ivMore.visibility = if (isFriend) View.VISIBLE else View.GONE
        // The flag keeps onBlockSwitchChanged from treating this redraw as a toggle by the user.
        updatingViews = true
        switchBlock.isChecked = isBlocked
        updatingViews = false

        // Status 1 is pending. Only the receiver of a pending request may accept or refuse it.
        val pending = mode == MODE_REQUEST && status == 1 && !isFriend
        // Example: a received pending request (mode 0, status 1, not a friend, isActive false)
        // shows accept and refuse. The same request seen by its sender hides both and shows the
        // waiting text.
        btnAccept.visibility = if (pending && !isActive) View.VISIBLE else View.GONE
        btnRefuse.visibility = if (pending && !isActive) View.VISIBLE else View.GONE
        tvStatus.text = when {
            pending && isActive -> "等待对方验证"
            // Status 3 is not pending, so only the refused text shows here.
            mode == MODE_REQUEST && status == 3 -> "已拒绝"
            else -> ""
        }
        // The status row follows its text and is hidden when neither case applies.
        tvStatus.visibility = if (tvStatus.text.isNotEmpty()) View.VISIBLE else View.GONE
        btnSendMessage.visibility = if (isFriend) View.VISIBLE else View.GONE
        // Add shows for non-friends with nothing pending, including after a refusal; a userId of 0
        // hides it.
        btnAddFriend.visibility = if (!isFriend && !pending && userId > 0) View.VISIBLE else View.GONE

        // Only a changed avatar is loaded again, so redraws after remark or block changes keep the
        // current image.
        if (avatar != shownAvatar) {
            shownAvatar = avatar
            if (avatar.isEmpty()) {
                ivAvatar.setImageResource(R.drawable.bg_avatar)
            } else {
                // The avatar is resolved through OssUrlSigner with a DispatchLambda of kind 0 as
                // its callback.
                OssUrlSigner.resolveUrl(this, avatar, callback = DispatchLambda(0, this))
            }
        }
    }
}
