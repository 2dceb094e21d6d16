/*
 * Shows the user's friend list as an alphabetically grouped, searchable list with a letter side
 * bar, plus entry rows, a new-request badge and a popup menu for adding friends, creating a group
 * and scanning QR codes. Each loadData call may first fill the list from the Room friend table on
 * a background thread, then asks NetworkManager for the friend list and hands the
 * blacklist-filtered result to ContactsListTaskRunnable, once posted to the UI thread and once on
 * a new Thread. updateList turns Friend objects into sorted ContactItems, and filterContacts
 * applies the current search text and feeds the adapter and side bar. The volatile apiDataLoaded
 * flag, cleared at the start of each load and set when the network answers, keeps a slower
 * database read from replacing network data. Scans go from the permission check to the capture
 * screen to NetworkManager.scanUrl and are routed by the returned "type".
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ContactAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ContactItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.AppDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.FriendEntity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Friend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.NewFriendsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatLauncher
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupGroupingListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BlacklistStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PinyinUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 联系人Fragment
 *
 * 显示联系人列表，支持字母分组和A-Z侧边栏索引
 * 数据来源：API 返回的好友列表与本地数据库中的联系人合并更新
 */
class ContactsFragment : Fragment() {

    /**
     * Assigned in onViewCreated, like the other lateinit views below. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    private lateinit var sideBarView: SideBarView
    private lateinit var etSearch: EditText
    private lateinit var tvNewFriendsBadge: TextView
    private lateinit var adapter: ContactAdapter
    /**
     * Holds the popup that is currently open, so that showPlusMenu, each menu action and
     * onDestroyView can dismiss it. Null when no popup has been shown or after the view is
     * destroyed.
     */
    private var plusPopupWindow: PopupWindow? = null

    // API 返回的好友原始数据
    private var friendList: List<Friend> = emptyList()

    // API 数据是否已成功返回并更新 UI（防止后台同步覆盖 UI）
    @Volatile
    private var apiDataLoaded = false

    // 全量联系人数据
    private var allContactItems: List<ContactItem> = emptyList()

    // 适配器数据列表
    val contactList = mutableListOf<ContactItem>()

    // 相机权限请求
    internal val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onCameraPermissionResult(isGranted) }

    /**
     * Receives the answer from requestCameraPermissionLauncher. A denial only shows a toast, and
     * only while the fragment still has a context.
     */
    fun onCameraPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            openScanActivity()
        } else {
            context?.let { ToastUtils.showText(it, "需要相机权限才能使用扫一扫功能") }
        }
    }

    // 扫码结果 Launcher
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onScanResult(result) }

    /**
     * Cancelled or failed captures are ignored without any message. Only RESULT_OK with a
     * non-empty "SCAN_RESULT" extra reaches handleScanResult.
     */
    fun onScanResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scannedText = result.data?.getStringExtra("SCAN_RESULT")
            if (!scannedText.isNullOrEmpty()) {
                handleScanResult(scannedText)
            } else {
                context?.let { ToastUtils.showText(it, "未识别到二维码") }
            }
        }
    }

    /**
     * Only inflates the layout. All view lookups and listeners are wired in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lookups have to finish before any data reaches updateList, which reads etSearch
        // and writes sideBarView. onResume, which starts loadData, runs after onViewCreated, so
        // the fields are set by then.
        recyclerView = view.findViewById(R.id.recyclerViewContacts)
        sideBarView = view.findViewById(R.id.sideBarView)
        etSearch = view.findViewById(R.id.etSearch)
        tvNewFriendsBadge = view.findViewById(R.id.tvNewFriendsBadge)

        view.findViewById<TextView>(R.id.tvTitle).text = "好友列表"

        // Hide back button, show right icon for plus menu (displaying menu image)
        view.findViewById<View>(R.id.btnBack).visibility = View.GONE
        // The shared title bar's right button is reused as the trigger for the plus menu, and its
        // back button is hidden.
        val btnMore = view.findViewById<ImageView>(R.id.btnMore)
        btnMore.visibility = View.VISIBLE
        btnMore.setImageResource(R.drawable.ic_menu)
        btnMore.setOnClickListener { showPlusMenu(it) }
        view.findViewById<View>(R.id.rowNewFriends).setOnClickListener { openNewFriends() }
        view.findViewById<View>(R.id.rowGroupList).setOnClickListener {
            startActivity(Intent(context, GroupListActivity::class.java))
        }
        view.findViewById<View>(R.id.rowGroupGrouping).setOnClickListener { openGroupGroupingList() }

        // RecyclerView 设置
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // The adapter is built around contactList. A click opens a chat only for a positive id.
        // Items with id 0 or a negative id are logged and ignored. The arguments to
        // ChatLauncher.startChat are passed exactly as written.
        adapter = ContactAdapter(contactList) { item ->
            // 点击联系人进入聊天
            if (item.id > 0) {
                ChatLauncher.startChat(requireContext(), 0, item.name, item.id, 1, item.avatarUrl)
            } else {
                // id=0 是"新的朋友"入口，不应该出现在这里
                AppLogger.d("ContactsFragment", "尝试打开无效的联系人: id=${item.id}, name=${item.name}")
            }
        }
        recyclerView.adapter = adapter

        // 搜索功能
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs on every edit. A null Editable becomes an empty query, which shows the full
            // list.
            override fun afterTextChanged(s: Editable?) {
                filterContacts(s?.toString() ?: "")
            }
        })

        // 侧边栏字母索引点击
        sideBarView.setOnLetterTouchListener(object : SideBarView.OnLetterTouchListener {
            override fun onLetterTouch(letter: String) {
                // Looks through contactList, the list given to the adapter, for the first item
                // whose letter matches, ignoring case. If no item has that letter, for example "Q"
                // with no Q contacts, the list does not scroll.
                val letterIndex = contactList.indexOfFirst { it.letter.equals(letter, ignoreCase = true) }
                if (letterIndex >= 0) {
                    // An offset of 0 puts the first item of the letter group at the top of the
                    // visible area.
                    layoutManager.scrollToPositionWithOffset(letterIndex, 0)
                }
            }

            override fun onActionUp() {
                // 松开手指，可以在这里隐藏浮动提示
            }
        })
    }

    /**
     * Returns CreationExtras.Empty, so default ViewModel factories get no extras from this
     * fragment.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any open popup so its window does not outlive the fragment's view.
        plusPopupWindow?.dismiss()
        plusPopupWindow = null
    }

    /**
     * Showing a hidden fragment with a show transaction does not call onResume, so the refresh is
     * repeated here. A fragment that is resumed and unhidden can load twice.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Refresh data when fragment becomes visible
            loadData()
            loadPendingFriendRequestsCount()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the data. loadData clears apiDataLoaded first, so a fresh database
        // read may apply again until the new network answer arrives.
        loadData()  // 每次恢复时刷新数据
        loadPendingFriendRequestsCount()
    }

    override fun onStart() {
        super.onStart()
        // 监听好友请求通知，实时更新红点
        NotificationHelper.addFriendRequestListener(friendRequestListener)
    }

    override fun onStop() {
        super.onStop()
        NotificationHelper.removeFriendRequestListener(friendRequestListener)
    }

    /**
     * 好友请求变化监听器 - 当收到新好友请求或状态变化时更新红点
     */
    private val friendRequestListener: () -> Unit = {
        // 重新获取待处理好友请求数量
        activity?.runOnUiThread(ContactsFragmentTaskRunnable(1, this))
    }

    /**
     * 加载待处理的好友请求数量并显示红点
     * 注意：红点显示的是收到的好友请求数量（别人发给你的）
     * 使用 getUnreadFriendRequestCount 从 OSS 实时获取数量
     */
    fun loadPendingFriendRequestsCount() {
        // The try catches an IllegalStateException thrown synchronously by NetworkManager and
        // hides the badge. A successful count is posted to the UI thread. Any asynchronous error
        // goes to the fallback request.
        try {
            NetworkManager.getUnreadFriendRequestCount(object : NetworkManager.Callback<Int> {
                override fun onSuccess(data: Int) {
                    activity?.runOnUiThread {
                        showBadgeCount(data)
                    }
                }

                override fun onError(message: String) {
                    // Fallback: try old API if OSS fails
                    loadPendingFriendRequestsCountFallback()
                }
            })
        } catch (e: IllegalStateException) {
            // OSS token 尚未就绪，隐藏红点
            AppLogger.d("ContactsFragment", "OSS token not ready yet: ${e.message}")
            // Does nothing if the fragment is no longer attached to an activity.
            activity?.runOnUiThread {
                hideBadge()
            }
        }
    }

    /**
     * Fallback: 从 API 获取好友请求列表（当 OSS 不可用时）
     */
    private fun loadPendingFriendRequestsCountFallback() {
        // The full request list is handed to ContactsListTaskRunnable on the UI thread, and an
        // error posts ContactsFragmentTaskRunnable with code 2. A synchronous exception is only
        // logged, and the badge keeps its previous state.
        try {
            NetworkManager.getFriendRequests(object : NetworkManager.Callback<List<FriendRequest>> {
                override fun onSuccess(data: List<FriendRequest>) {
                    activity?.runOnUiThread(ContactsListTaskRunnable(this@ContactsFragment, data))
                }

                override fun onError(message: String) {
                    activity?.runOnUiThread(ContactsFragmentTaskRunnable(2, this@ContactsFragment))
                }
            })
        } catch (e: Exception) {
            AppLogger.d("ContactsFragment", "Fallback failed: ${e.message}")
        }
    }

    /**
     * 显示红点（数量来自 OSS）
     */
    private fun showBadgeCount(count: Int) {
        // Worked values: 5 gives "+5", 99 gives "+99", 100 gives "99+". Zero or a negative count
        // hides the badge.
        if (count > 0) {
            tvNewFriendsBadge.visibility = View.VISIBLE
            tvNewFriendsBadge.text = if (count > 99) "99+" else "+$count"
        } else {
            tvNewFriendsBadge.visibility = View.GONE
        }
    }

    /**
     * 隐藏红点
     */
    fun hideBadge() {
        tvNewFriendsBadge.visibility = View.GONE
    }

    /**
     * 显示红点（从好友请求列表计算）
     */
    fun showBadgeFromRequests(requests: List<FriendRequest>) {
        // Counts only requests with status 1 whose isActiveRequest() is false. For example, three
        // requests with statuses 1, 1 and 2, where one status-1 request is active, give a count of
        // 1 and show "+1". The display rules match showBadgeCount.
        val pendingCount = requests.count { it.status == 1 && !it.isActiveRequest() }
        if (pendingCount > 0) {
            tvNewFriendsBadge.visibility = View.VISIBLE
            tvNewFriendsBadge.text = if (pendingCount > 99) "99+" else "+$pendingCount"
        } else {
            tvNewFriendsBadge.visibility = View.GONE
        }
    }

    fun openNewFriends() {
        startActivity(Intent(context, NewFriendsActivity::class.java))
    }

    /**
     * Starts the activity through the context rather than the fragment. requireContext throws
     * IllegalStateException if the fragment is detached.
     */
    fun openGroupGroupingList() {
        // 打开群分组列表
        val ctx = requireContext()
        ctx.startActivity(Intent(ctx, GroupGroupingListActivity::class.java))
    }

    fun onAddFriendMenuClick() {
        // Closes the popup first. Any exception from creating or starting the intent is caught and
        // dropped, so the menu only closes.
        plusPopupWindow?.dismiss()
        try {
            val intent = Intent(requireContext(), AddFriendActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    fun onCreateGroupMenuClick() {
        plusPopupWindow?.dismiss()
        // 进入群成员选择页面
        val ctx = requireContext()
        // The "mode" extra is passed as given. The chosen members return through onActivityResult
        // under REQUEST_SELECT_CONTACTS.
        val intent = Intent(ctx, GroupMemberSelectActivity::class.java)
        intent.putExtra("mode", 1)
        startActivityForResult(intent, REQUEST_SELECT_CONTACTS)
    }

    fun onScanMenuClick() {
        plusPopupWindow?.dismiss()
        checkCameraPermissionAndOpenScan()
    }

    fun showPlusMenu(anchorView: View) {
        // Returns silently when the fragment has no context. Any earlier popup is dismissed first,
        // so at most one is open.
        val ctx = context ?: return
        // 关闭已存在的弹窗
        plusPopupWindow?.dismiss()

        val inflater = LayoutInflater.from(ctx)
        val contentView = inflater.inflate(R.layout.layout_plus_popup_menu, null)
        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A focusable, outside-touchable popup with a transparent background closes when the user
        // taps outside it.
        popupWindow.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.elevation = 10f
        plusPopupWindow = popupWindow

        contentView.findViewById<TextView>(R.id.tvMenuAddFriend).setOnClickListener { onAddFriendMenuClick() }
        contentView.findViewById<TextView>(R.id.tvMenuCreateGroup).setOnClickListener { onCreateGroupMenuClick() }
        contentView.findViewById<TextView>(R.id.tvMenuScan).setOnClickListener { onScanMenuClick() }

        // 测量并定位弹窗
        contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the placement below needs.
        val popupWidth = contentView.measuredWidth
        val popupHeight = contentView.measuredHeight

        val metrics = resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorY = anchorLocation[1]
        val anchorHeight = anchorView.height

        // 弹窗靠屏幕右侧显示，位于锚点下方
        val marginPx = (12 * ctx.resources.displayMetrics.density).toInt()
        var xPos = screenWidth - popupWidth - marginPx
        if (xPos < marginPx) {
            xPos = marginPx
        }

        // Places the popup 6 dp below the anchor. Example: anchor at y 100 with height 150 at
        // density 3 gives 100 + 150 + 18 = 268. If y plus the popup height passes screenHeight
        // minus the margin, y is moved up so the bottom edge sits at that margin.
        var yPos = anchorY + anchorHeight + (6 * ctx.resources.displayMetrics.density).toInt()
        if (yPos + popupHeight > screenHeight - marginPx) {
            yPos = screenHeight - popupHeight - marginPx
        }

        // showAtLocation measures from the decor view's window, so the decor view's own screen
        // offset is subtracted. This turns the screen coordinates into window coordinates, for
        // example in split-screen, where the window does not start at 0,0.
        val decorView = requireActivity().window.decorView
        val decorLocation = IntArray(2)
        decorView.getLocationOnScreen(decorLocation)
        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, xPos - decorLocation[0], yPos - decorLocation[1])
    }

    /**
     * 检查相机权限并打开扫一扫
     */
    private fun checkCameraPermissionAndOpenScan() {
        // Opens the scanner at once only when CAMERA is already granted. In every other case,
        // whether or not a rationale is suggested, the explanation dialog is shown first.
        when {
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED -> {
                openScanActivity()
            }
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                showCameraPermissionRationale()
            }
            else -> {
                showCameraPermissionRationale()
            }
        }
    }

    /**
     * 显示相机权限说明对话框
     */
    private fun showCameraPermissionRationale() {
        // Returns silently when detached. Only the confirm button launches the system permission
        // request. The remaining positional argument and the key are passed to SkyDialogs
        // unchanged.
        val act = activity ?: return
        SkyDialogs.showIosConfirm(
            activity = act,
            title = "需要相机权限",
            message = "扫一扫功能需要使用相机来识别二维码，请授予相机权限",
            cancelText = "取消",
            confirmText = "授权",
            2131099782,
            key = "camera_permission_rationale",
            onConfirm = {
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        )
    }

    /**
     * 打开扫一扫页面
     */
    private fun openScanActivity() {
        // requireContext throws when the fragment is detached. The catch turns that, or a failed
        // launch, into a toast, which is skipped when no context remains. The capture result
        // arrives in onScanResult.
        try {
            val ctx = requireContext()
            val intent = Intent(ctx, CustomCaptureActivity::class.java)
            scanLauncher.launch(intent)
        } catch (ex: Exception) {
            context?.let { ToastUtils.showText(it, "打开扫一扫失败: ${ex.message}") }
        }
    }

    /**
     * 处理扫码结果
     */
    private fun handleScanResult(url: String) {
        AppLogger.d("A1a1", "ContactsFragment handleScanResult: $url")

        // 验证URL格式
        if (!url.startsWith("http")) {
            AppLogger.d("A1a1", "Invalid QR code: not http")
            context?.let { ToastUtils.showText(it, "无效的二维码") }
            return
        }

        // Call scan API
        NetworkManager.scanUrl(url, object : NetworkManager.Callback<JsonObject> {
            override fun onSuccess(data: JsonObject) {
                AppLogger.d("A1a1", "scanUrl onSuccess: $data")
                activity?.runOnUiThread {
                    handleScanSuccess(data)
                }
            }

            override fun onError(message: String) {
                AppLogger.d("A1a1", "scanUrl onError: $message")
                activity?.runOnUiThread {
                    showScanError(message)
                }
            }
        })
    }

    private fun handleScanSuccess(data: JsonObject) {
        // Missing "type" gives null and falls to the unknown-type toast. For "user" and "group", a
        // type-specific key such as "user_data" is preferred, and "data" is the fallback.
        val type = data.get("type")?.asString
        AppLogger.d("A1a1", "Type: $type")

        if (type == "user") {
            // Handle user QR code
            val userData = if (data.has("user_data")) {
                data.get("user_data")
            } else {
                data.get("data")
            }
            handleUserQrCode(userData)
        } else if (type == "group") {
            // Handle group QR code
            val groupData = if (data.has("group_data")) {
                data.get("group_data")
            } else {
                data.get("data")
            }
            handleGroupQrCode(groupData)
        } else {
            context?.let { ToastUtils.showText(it, "未知的二维码类型") }
        }
    }

    private fun showScanError(message: String) {
        // The server's error text is shown to the user unchanged.
        context?.let { ToastUtils.showText(it, message) }
    }

    /**
     * 处理用户二维码
     */
    private fun handleUserQrCode(userData: JsonElement?) {
        // The payload must be a JSON object with a "user" member, which Gson maps onto User.
        if (userData == null || !userData.isJsonObject) {
            context?.let { ToastUtils.showText(it, "识别失败：数据格式错误") }
            return
        }

        val dataObj = userData.asJsonObject
        val userObj = dataObj.get("user") ?: run {
            context?.let { ToastUtils.showText(it, "识别失败：用户信息缺失") }
            return
        }

        val user = Gson().fromJson(userObj, User::class.java)
        
        // 检查好友关系状态
        if (dataObj.has("relationship")) {
            val relationshipObj = dataObj.getAsJsonObject("relationship")
            val isFriendVal = relationshipObj.get("is_friend")?.asInt
            // A friend relationship is recognised only when relationship.is_friend is exactly 1. A
            // missing relationship, a 0, or a missing is_friend all lead to the add-friend screen.
            if (isFriendVal == 1) {
                // 已经是好友，跳转到好友请求详情
                FriendRequestDetailActivity.start(requireContext(), user.id)
                return
            }
        }

        // 非好友，进入添加好友信息页面
        val intent = Intent(requireContext(), AddFriendInfoActivity::class.java).apply {
            // The user fields are forwarded as extras. A null sex becomes "", and is_friend and
            // add_source are fixed values.
            putExtra("user_id", user.id)
            putExtra("user_name", user.name)
            putExtra("user_phone", user.phone)
            putExtra("user_avatar", user.avatar_url)
            putExtra("user_sex", user.sex ?: "")
            putExtra("user_signature", user.signature)
            putExtra("is_friend", false)
            putExtra("add_source", 2)
        }
        startActivity(intent)
    }

    /**
     * 处理群聊二维码
     */
    private fun handleGroupQrCode(groupData: JsonElement?) {
        if (groupData == null || !groupData.isJsonObject) {
            context?.let { ToastUtils.showText(it, "识别失败：数据格式错误") }
            return
        }

        val dataObj = groupData.asJsonObject
        // A missing group_id counts as 0 and gives the "group ID missing" toast. Only a positive
        // id opens GroupChatActivity.
        val groupId = dataObj.get("group_id")?.asInt ?: 0

        if (groupId > 0) {
            // 直接进入群聊界面
            val intent = Intent(requireContext(), GroupChatActivity::class.java).apply {
                putExtra("chat_id", groupId)
            }
            startActivity(intent)
        } else {
            context?.let { ToastUtils.showText(it, "识别失败：群ID缺失") }
        }
    }

    private fun loadData() {
        // Clearing apiDataLoaded here lets a database read started in this call update the UI
        // until the network answers. The database is read only when nothing has been shown yet,
        // for example on first open, so later refreshes go to the network only.
        AppLogger.d("ContactsFragment", "====== loadData() 开始 ======")

        // 立即检查是否有缓存数据（从数据库加载），确保离线也能显示
        apiDataLoaded = false
        if (allContactItems.isEmpty()) {
            loadFromDatabase()
        }

        // 从 API 获取好友列表（最新数据）
        AppLogger.d("ContactsFragment", "调用 API: /api/friend/list")
        // On success, apiDataLoaded is set before anything is posted, so a database result still
        // waiting for the UI thread is skipped. The volatile field makes the write visible to that
        // thread.
        NetworkManager.getFriendList(object : NetworkManager.Callback<List<Friend>> {
            override fun onSuccess(data: List<Friend>) {
                AppLogger.d("ContactsFragment", "API 成功，返回 ${data.size} 个好友")
                // 标记 API 数据已加载，防止后台同步覆盖 UI
                apiDataLoaded = true
                // 过滤掉黑名单中的好友（刷新后立即生效）
                val filteredData = try {
                    // If reading the stored blacklist fails, including through requireContext on a
                    // detached fragment, the unfiltered list is used. refreshBlacklist gets the
                    // unfiltered list so that it can re-filter against a changed set.
                    val blockedIds = BlacklistStore.getBlockedIds(requireContext())
                    if (blockedIds.isNotEmpty()) data.filter { it.id !in blockedIds } else data
                } catch (_: Exception) { data }
                // API 返回最新数据，直接更新 UI
                activity?.runOnUiThread(ContactsListTaskRunnable(this@ContactsFragment, filteredData, 0))
                // 后台同步到本地数据库
                Thread(ContactsListTaskRunnable(this@ContactsFragment, filteredData, 1)).start()
                // 刷新黑名单数据
                refreshBlacklist(data)
            }

            override fun onError(message: String) {
                // A failed request is only logged. The list keeps whatever it showed before.
                AppLogger.e("ContactsFragment", "API 失败: $message")
            }
        })
    }

    /**
     * Public entry that rebuilds the list. It touches views, so it must run on the UI thread.
     */
    fun showFriends(friends: List<Friend>) {
        updateList(friends)
        AppLogger.d("ContactsFragment", "UI 已更新为 API 数据")
    }

    /**
     * Skips the work when detached and logs any exception instead of letting it escape the calling
     * thread. The DAO calls run synchronously on the caller's thread.
     */
    fun syncFriends(friends: List<Friend>) {
        try {
            val ctx = context
            if (ctx != null) {
                syncToLocalDatabase(ctx, friends)
            }
        } catch (e: Exception) {
            AppLogger.e("ContactsFragment", "同步本地数据库失败", e)
        }
    }

    /**
     * 从本地数据库加载联系人用于快速显示
     */
    private fun loadFromDatabase() {
        // Runs ContactsFragmentTaskRunnable with code 0 on a new plain Thread, off the main
        // thread.
        Thread(ContactsFragmentTaskRunnable(0, this)).start()
    }

    /**
     * An empty table leaves the list untouched. Blacklisted uids are dropped, and if the blacklist
     * cannot be read nothing is filtered. top_up and pinyin_sort become null because the table
     * does not store them. Every exception, including DAO failures, is swallowed.
     */
    fun readContactsFromDatabase() {
            try {
                val ctx = context ?: return
                // 从 Room 数据库加载 FriendEntity 表数据
                val db = AppDatabase.getDatabase(ctx)
                val allFriends = db.friendDao().getAllFriends()
                if (allFriends.isNotEmpty()) {
                    // 检查黑名单，用于即时隐藏被拉黑用户
                    val blockedIds = try {
                        BlacklistStore.getBlockedIds(ctx)
                    } catch (_: Exception) {
                        emptySet<Int>()
                    }

                    val entities = if (blockedIds.isNotEmpty()) {
                        allFriends.filterNot { it.friendUid in blockedIds }
                    } else {
                        allFriends
                    }
                    // 将 FriendEntity 转换为 Friend 模型用于 updateList
                    val friends = entities.map { entity ->
                        Friend(
                            id = entity.friendUid,
                            phone = entity.phone,
                            avatar_url = entity.avatar,
                            name = entity.nickname,
                            remark = entity.remark,
                            top_up = null,
                            pinyin_sort = null
                        )
                    }
                    // apiDataLoaded is read when the posted block runs, not when the read
                    // finished. If the network answer was applied in between, the database data is
                    // discarded.
                    activity?.runOnUiThread {
                        // 再次检查 API 是否已加载，避免覆盖后续的 API 数据
                        if (!apiDataLoaded) {
                            updateList(friends)
                            AppLogger.d("ContactsFragment", "UI 已更新为数据库数据（API 尚未返回）")
                        } else {
                            AppLogger.d("ContactsFragment", "跳过数据库更新（API 已返回更新数据）")
                        }
                    }
                }
            } catch (e: Exception) {
                // 静默失败，不影响主流程
            }
    }

    /**
     * 将 API 获取的好友数据同步到本地 FriendEntity 数据库表。
     */
    private fun syncToLocalDatabase(ctx: Context, friends: List<Friend>) {
        // Replaces the whole table: deleteAll, then insertAll. An empty friend list therefore
        // leaves the table empty. sex and signature are written as null.
        val db = AppDatabase.getDatabase(ctx)
        val dao = db.friendDao()
        // 将 Friend 数据转换为 FriendEntity 格式
        val entities = friends.map { friend ->
            FriendEntity(
                friendUid = friend.id,
                phone = friend.phone,
                remark = friend.remark,
                nickname = friend.name,
                avatar = friend.avatar_url,
                sex = null,
                signature = null
            )
        }
        // 清空旧数据后插入新数据
        dao.deleteAll()
        dao.insertAll(entities)
        AppLogger.d("ContactsFragment", "FriendEntity 已更新，共 ${entities.size} 条")

        // 同步到 UserInfoCache 表
        val cacheDao = DatabaseManager.getDatabase(ctx).userInfoCacheDao()
        // One insert per friend into the UserInfoCache table. A null name or remark is stored as
        // "", and each row gets its own System.currentTimeMillis() timestamp.
        friends.forEach { friend ->
            cacheDao.insert(
                UserInfoCache(
                    userId = friend.id,
                    name = friend.name ?: "",
                    remark = friend.remark ?: "",
                    avatarUrl = friend.avatar_url,
                    lastUpdated = System.currentTimeMillis()
                )
            )
        }
        AppLogger.d("ContactsFragment", "UserInfoCache 已更新，共 ${friends.size} 条")
    }

    /**
     * 更新联系人列表并生成字母索引
     */
    fun updateList(friends: List<Friend>) {
        // Stores the raw list, builds one ContactItem per friend, drops invalid entries, sorts,
        // stores the result as allContactItems and re-applies the current search. It touches the
        // adapter and side bar, so it must run on the UI thread.
        AppLogger.d("ContactsFragment", "====== updateList 开始 ======")
        AppLogger.d("ContactsFragment", "收到 ${friends.size} 个好友数据")
        friends.forEach { friend ->
            AppLogger.d("ContactsFragment", "好友数据: id=${friend.id}, name=${friend.name}, remark=${friend.remark}, phone=${friend.phone}")
        }

        // 保存原始 Friend 列表
        friendList = friends

        // 以用户ID为唯一标识生成联系人项，过滤无效项并按字母排序
        val combined = friends
            .map { friend ->
                val displayName = friend.remark?.takeIf { it.isNotBlank() }
                    ?: friend.name?.takeIf { it.isNotBlank() }
                    ?: friend.phone?.takeIf { it.isNotBlank() }
                    ?: "用户${friend.id}"
                // The display name is the first non-blank of remark, name and phone, then
                // "用户<id>". For example, remark "  ", name null and phone "13800000000" give the
                // phone number, and the letter comes from that name.
                val letter = PinyinUtils.getFirstLetter(displayName)
                AppLogger.d("ContactsFragment", "生成 ContactItem: id=${friend.id}, displayName=$displayName, letter=$letter")
                // After mapping, items with id 0 or named "新的朋友" or "New Friends" are removed. The
                // stable sort puts "#" last and orders the other letters by String.compareTo. For
                // example, letters B, #, A give A, B, #, and contacts with the same letter keep
                // their input order.
                ContactItem(
                    friend.id,
                    displayName,
                    friend.phone,
                    letter,
                    friend.avatar_url ?: "",
                    0
                )
            }
            .filter { it.id != 0 && it.name.trim() != "新的朋友" && it.name.trim() != "New Friends" }
            .sortedWith { a, b ->
                if (a.letter == "#" && b.letter != "#") 1
                else if (a.letter != "#" && b.letter == "#") -1
                else a.letter.compareTo(b.letter)
            }

        AppLogger.d("ContactsFragment", "排序后共 ${combined.size} 个 ContactItem")
        AppLogger.d("ContactsFragment", "当前 allContactItems 数量: ${allContactItems.size}")

        // 更新全量数据
        allContactItems = combined
        // allContactItems is the unfiltered source for every search. Re-running filterContacts
        // with the current text keeps an active search after a refresh.
        AppLogger.d("ContactsFragment", "更新后 allContactItems 数量: ${allContactItems.size}")

        // 根据当前搜索条件过滤
        filterContacts(etSearch.text.toString())

        AppLogger.d("ContactsFragment", "====== updateList 结束 ======")
    }

    /**
     * 过滤联系人
     */
    private fun filterContacts(query: String) {
        // Only an empty string skips filtering. A query of " " still filters on contains(" "). An
        // item matches if its lowercased name or phone contains the lowercased query, or if
        // PinyinUtils.getPinyin(name) contains it. The pinyin text itself is not lowercased here.
        val filtered = if (query.isEmpty()) {
            allContactItems
        } else {
            val lowerQuery = query.lowercase()
            allContactItems.filter { item ->
                val nameMatch = item.name.lowercase().contains(lowerQuery)
                val phoneMatch = item.phone?.lowercase()?.contains(lowerQuery) ?: false
                // 支持拼音搜索
                val pinyin = PinyinUtils.getPinyin(item.name)
                val pinyinMatch = pinyin.contains(lowerQuery)
                nameMatch || phoneMatch || pinyinMatch
            }
        }
        AppLogger.d("ContactsFragment", "filterContacts: 传递 ${filtered.size} 个 item 给 adapter")
        filtered.take(5).forEachIndexed { i, item ->
            AppLogger.d("ContactsFragment", "  [$i] id=${item.id}, name=${item.name}, letter=${item.letter}")
        }
        adapter.updateData(filtered)
        // The side-bar letters use natural string order, so "#" (0x23) comes before "A" there,
        // while the list places "#" items last.
        val letters = filtered.map { it.letter }.distinct().sorted()
        sideBarView.setLetters(letters)
        AppLogger.d("ContactsFragment", "filterContacts 完成，letters=$letters")
    }

    /**
     * 刷新黑名单数据（从服务器获取最新列表，过滤掉已拉黑用户）
     */
    private fun refreshBlacklist(allFriends: List<Friend>) {
        try {
            NetworkManager.getBlacklist(object : NetworkManager.Callback<List<BlacklistItem>> {
                override fun onSuccess(data: List<BlacklistItem>) {
                    // Non-positive user ids are dropped before the comparison.
                    val blockedIds = data
                        .map { it.userId }
                        .filter { it > 0 }
                        .toSet()
                    // 与本地缓存比对，有变化则更新 BlacklistStore 并刷新 UI
                    val ctx = context ?: return
                    // If the stored set cannot be read it counts as empty, so any non-empty server
                    // set triggers a replace. When the sets are equal nothing is written or
                    // posted.
                    val currentIds = try {
                        BlacklistStore.getBlockedIds(ctx)
                    } catch (_: Exception) { emptySet<Int>() }
                    if (blockedIds != currentIds) {
                        BlacklistStore.replaceAll(ctx, blockedIds)
                        val updatedFriends = if (blockedIds.isEmpty()) allFriends
                            else allFriends.filterNot { it.id in blockedIds }
                        // The list handed over is allFriends minus the new blocked set, posted to
                        // the UI thread with code 3.
                        activity?.runOnUiThread(ContactsListTaskRunnable(this@ContactsFragment, updatedFriends, 3))
                    }
                }
                override fun onError(message: String) {
                    // 静默失败，使用本地缓存
                }
            })
        } catch (_: Exception) {
            // 静默失败
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the group-member selection result, with RESULT_OK, data present and a
        // non-blank "user_ids" string, which is passed on as-is.
        if (requestCode == REQUEST_SELECT_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
            val userIds = data.getStringExtra("user_ids")
            if (!userIds.isNullOrBlank()) {
                createGroupChat(userIds)
            }
        }
    }

    /**
     * 调用创建群聊API
     */
    private fun createGroupChat(userIds: String) {
        // ctx is captured once and reused by both callbacks. On success the returned chat_id and
        // name open GroupChatActivity. On failure the server message is shown in a toast.
        val ctx = context ?: return
        ToastUtils.showText(ctx, "正在创建群聊...")

        NetworkManager.createChat(userIds, object : NetworkManager.Callback<CreateGroupData> {
            override fun onSuccess(data: CreateGroupData) {
                activity?.runOnUiThread {
                    ToastUtils.showSuccess(ctx, "群聊创建成功")
                    // 跳转到群聊页
                    val intent = android.content.Intent(ctx, GroupChatActivity::class.java).apply {
                        putExtra("chat_id", data.chat_id)
                        putExtra("chat_title", data.name)
                    }
                    startActivity(intent)
                }
            }

            override fun onError(message: String) {
                activity?.runOnUiThread {
                    ToastUtils.showText(ctx, "创建群聊失败: $message")
                }
            }
        })
    }

    /**
     * The request code links startActivityForResult in onCreateGroupMenuClick with the check in
     * onActivityResult. It must stay distinct from any other request code this fragment uses.
     */
    companion object {
        /** 请求码：选择联系人创建群聊 */
        private const val REQUEST_SELECT_CONTACTS = 100
    }

}
