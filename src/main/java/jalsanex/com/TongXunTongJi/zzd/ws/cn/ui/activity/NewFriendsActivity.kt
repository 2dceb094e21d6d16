/*
 * Shows the user's friend requests and lets them open one or delete several at once. The list is
 * fetched through NetworkManager.getFriendRequests and passed to handleLoadedRequests. That step
 * drops ids already marked in FriendRequestDeleteStore, deletes expired ones, and hands the rest
 * to NewFriendsAdapter. The adapter owns the selection state, and updateTopBarForMode redraws the
 * title, buttons and action bar from it after every selection change. Tapping a request fetches
 * its detail and routes by status to a detail, profile or add-friend screen. Batch deletion sends
 * one delete per id in sequence, records the successes locally, then reloads the list.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequestDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.adapter.NewFriendsAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FriendRequestDeleteStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.FriendSourceFormatter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The top-bar views are looked up once in initView and passed as arguments to every handler
 * instead of being kept as fields.
 */
class NewFriendsActivity : AppCompatActivity() {

    private lateinit var rvNewFriends: RecyclerView
    /**
     * Some handlers check isInitialized before touching it, but updateTopBarForMode and
     * handleLoadedRequests read it directly, so they must only run after initView has assigned it.
     */
    lateinit var adapter: NewFriendsAdapter
    /**
     * Given to the adapter as its initial list; later contents arrive through adapter.updateData,
     * not through this field.
     */
    private val requestList = ArrayList<FriendRequest>()

    /**
     * Uses the device's default locale and time zone, and is only read from parseCreatedAtMillis,
     * which runs on the UI thread.
     */
    private val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_friends)
        initView()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here lets changes made in screens opened from this list show on return; since
        // onResume also follows onCreate, the first open issues two fetches.
        loadData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "新的朋友"
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        val btnAdd = findViewById<ImageView>(R.id.btnAdd)
        val btnMore = findViewById<TextView>(R.id.btnMore)
        val viewBottomSpacer = findViewById<View>(R.id.viewBottomSpacer)
        val batchActionBar = findViewById<LinearLayout>(R.id.batchActionBar)
        val btnCancel = findViewById<TextView>(R.id.btnCancel)
        val tvBatchDelete = findViewById<TextView>(R.id.tvBatchDelete)

        // Each of the four action views gets an ActionClickListener built from the same set of
        // views, told apart only by the index 0 to 3.
        btnBack.setOnClickListener(ActionClickListener(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar, 0))

        btnAdd.setOnClickListener {
            handleAddFriendClick(this, it)
        }

        btnMore.setOnClickListener(ActionClickListener(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar, 1))

        btnCancel.setOnClickListener(ActionClickListener(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar, 2))

        tvBatchDelete.setOnClickListener(ActionClickListener(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar, 3))

        rvNewFriends = findViewById(R.id.rvNewFriends)
        rvNewFriends.layoutManager = LinearLayoutManager(this)

        // The first callback receives the tapped request; the second runs when the adapter reports
        // a selection change, so the title count and action bar follow it.
        adapter = NewFriendsAdapter(
            requestList,
            { request -> checkRequestAndNavigate(request) },
            {
                updateTopBarForMode(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar)
            }
        )
        rvNewFriends.adapter = adapter

        // Sets the bar to match whichever mode the freshly built adapter starts in.
        updateTopBarForMode(this, tvTitle, btnAdd, btnMore, viewBottomSpacer, batchActionBar)
    }

    internal fun handleBackClick(
        activity: NewFriendsActivity,
        title: TextView,
        add: ImageView,
        more: TextView,
        spacer: View,
        bar: LinearLayout,
    ) {
        // In selection mode, back only leaves selection; otherwise it closes the screen.
        if (activity::adapter.isInitialized && activity.adapter.isSelectionMode) {
            activity.adapter.exitSelectionMode()
            updateTopBarForMode(activity, title, add, more, spacer, bar)
        } else {
            activity.finish()
        }
    }

    internal fun handleCancelSelectionClick(
        activity: NewFriendsActivity,
        title: TextView,
        add: ImageView,
        more: TextView,
        spacer: View,
        bar: LinearLayout,
    ) {
        if (activity::adapter.isInitialized && activity.adapter.isSelectionMode) {
            activity.adapter.exitSelectionMode()
            updateTopBarForMode(activity, title, add, more, spacer, bar)
        }
    }

    internal fun handleSelectAllClick(
        activity: NewFriendsActivity,
        title: TextView,
        add: ImageView,
        more: TextView,
        spacer: View,
        bar: LinearLayout,
    ) {
        if (activity::adapter.isInitialized && activity.adapter.isSelectionMode) {
            activity.adapter.selectAll()
            updateTopBarForMode(activity, title, add, more, spacer, bar)
        }
    }

    internal fun handleDeleteClick(
        activity: NewFriendsActivity,
        title: TextView,
        add: ImageView,
        more: TextView,
        spacer: View,
        bar: LinearLayout,
    ) {
        if (activity::adapter.isInitialized && activity.adapter.isSelectionMode) {
            activity.confirmDeleteSelected {
                updateTopBarForMode(activity, title, add, more, spacer, bar)
            }
        }
    }

    internal fun handleAddFriendClick(activity: NewFriendsActivity, view: View) {
        activity.startActivity(Intent(activity, AddFriendActivity::class.java))
    }

    private fun confirmDeleteSelected(onDone: () -> Unit) {
        // Copying the ids means later changes to the adapter's selection cannot alter the list
        // handed to the delete step.
        val ids = adapter.selectedIds.toList()
        // With nothing selected, no dialog is shown; selection mode ends and the bar is redrawn at
        // once.
        if (ids.isEmpty()) {
            adapter.exitSelectionMode()
            onDone()
            return
        }

        SkyDialogs.showIosConfirm(
            this,
            title = "删除记录",
            message = "确定删除已选 " + ids.size + " 条申请记录吗？",
            cancelText = "取消",
            confirmText = "删除",
            R.color.ios_red,
            key = "delete_friend_requests",
            onConfirm = DeferredAction(this, ids, onDone, 0),
        )
    }

    internal fun updateTopBarForMode(
        activity: NewFriendsActivity,
        title: TextView,
        add: ImageView,
        more: TextView,
        spacer: View,
        bar: LinearLayout,
    ) {
        // In selection mode the title shows the selected count, the add button is hidden, and the
        // more button is relabelled as select-all.
        if (activity.adapter.isSelectionMode) {
            title.text = "已选择 " + activity.adapter.selectedCount
            add.visibility = View.GONE
            more.text = "全选"
            more.visibility = View.VISIBLE
            spacer.visibility = View.VISIBLE
            bar.visibility = View.VISIBLE
        } else {
            title.text = "新的朋友"
            add.setImageResource(R.drawable.ic_new_friends_add_friend)
            // 0xFF1A1A1A is a Long literal because it exceeds Int.MAX_VALUE; toInt() wraps it to
            // the negative Int that setColorFilter takes as an ARGB colour.
            add.setColorFilter(0xFF1A1A1A.toInt())
            add.visibility = View.VISIBLE
            more.visibility = View.GONE
            spacer.visibility = View.GONE
            bar.visibility = View.GONE
        }
    }

    private fun loadData() {
        // Both outcomes are posted to the UI thread before they touch the adapter or show a toast.
        NetworkManager.getFriendRequests(object : NetworkManager.Callback<List<FriendRequest>> {
            override fun onSuccess(data: List<FriendRequest>) {
                runOnUiThread { handleLoadedRequests(data, this@NewFriendsActivity) }
            }

            override fun onError(error: String) {
                runOnUiThread { handleLoadErrorToast(this@NewFriendsActivity, error) }
            }
        })
    }

    internal fun handleLoadedRequests(
        data: List<FriendRequest>,
        activity: NewFriendsActivity,
    ) {
        // Requests older than 30 days are hidden and deleted on the server
        val threshold = System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L
        // Thirty days is 2,592,000,000 ms. A request whose created_at parses to an earlier instant
        // is expired, while a null, blank or unparseable created_at gives null and keeps the
        // request visible.
        val expiredIds = ArrayList<Int>()
        val visible = ArrayList<FriendRequest>()

        data.forEach { request ->
            val requestId = request.id
            // Ids already recorded as deleted on this device are skipped entirely, so they are
            // neither shown nor sent for deletion again.
            if (FriendRequestDeleteStore.isDeleted(activity, requestId)) {
                return@forEach
            }

            val createdAtMillis = activity.parseCreatedAtMillis(request.created_at)
            if (createdAtMillis != null && createdAtMillis < threshold) {
                expiredIds.add(requestId)
            } else {
                visible.add(request)
            }
        }

        if (expiredIds.isNotEmpty()) {
            // Expired ids are marked locally before the server calls, and both delete callbacks
            // ignore the outcome, so an expired request stays hidden here even if its server
            // delete fails.
            FriendRequestDeleteStore.markDeleted(activity, expiredIds)
            expiredIds.forEach { requestId ->
                NetworkManager.deleteFriendRequest(requestId, object : NetworkManager.Callback<Any> {
                    override fun onSuccess(data: Any) = Unit
                    override fun onError(error: String) = Unit
                })
            }
        }

        // Replaces the adapter contents with the filtered list; an empty response clears the list.
        activity.adapter.updateData(visible)
    }

    internal fun handleLoadErrorToast(activity: NewFriendsActivity, message: String) {
        ToastUtils.showText(activity, message)
    }

    internal fun checkRequestAndNavigate(request: FriendRequest) {
        val requestId = request.id
        val status = request.status
        val isActive = request.isActiveRequest()
        // For an active request the other party is friend_uid, otherwise uid; a missing id falls
        // back to 0.
        val otherUserId = if (isActive) {
            request.friend_uid ?: 0
        } else {
            request.uid ?: 0
        }

        NetworkManager.getFriendRequestInfo(requestId, object : NetworkManager.Callback<FriendRequestDetailResponse> {
            override fun onSuccess(data: FriendRequestDetailResponse) {
                runOnUiThread(CheckRequestRunnable(data, request, status, otherUserId, this@NewFriendsActivity))
            }

            override fun onError(error: String) {
                runOnUiThread { handleErrorResult(error, this@NewFriendsActivity, request) }
            }
        })
    }

    fun handleSuccessResult(
        data: FriendRequestDetailResponse,
        request: FriendRequest,
        status: Int,
        otherUserId: Int,
        activity: NewFriendsActivity,
    ) {
        // Counts as a friend only when is_friend is exactly 1; a missing relationship means not a
        // friend.
        val isFriend = data.relationship?.is_friend == 1
        // Candidate sources are listed in priority order, from the response's request-level source
        // down to the list item's own source.
        val addSource = FriendSourceFormatter.firstValid(
            data.request?.source,
            data.source,
            data.relationship?.add_source,
            data.relationship?.source,
            request.source,
        )
        val addActive = data.relationship?.add_active ?: 0
        // The response's user id is preferred; otherUserId, which may be 0, is the fallback.
        val userId = data.user?.id ?: otherUserId

        // Statuses 1, 3 and any unlisted value open the request detail, while status 2 opens the
        // profile or the add-friend info screen depending on isFriend.
        when (status) {
            1, 3 -> activity.navigateToRequestDetail(request, addSource, addActive)
            2 -> {
                if (isFriend) {
                    FriendRequestDetailActivity.start(activity, userId)
                } else {
                    val intent = Intent(activity, AddFriendInfoActivity::class.java).apply {
                        putExtra("user_id", userId)
                        putExtra("user_name", data.user?.name ?: request.name)
                        putExtra("user_avatar", data.user?.avatar_url ?: request.avatar_url)
                        putExtra("is_friend", false)
                        putExtra("add_source", addSource)
                    }
                    activity.startActivity(intent)
                }
            }
            else -> activity.navigateToRequestDetail(request, addSource, addActive)
        }
    }

    internal fun handleErrorResult(errorMessage: String, activity: NewFriendsActivity, request: FriendRequest) {
        // Errors are matched by substring: only not-found errors stop navigation, and any other
        // error still opens the detail screen using the list data alone, with addActive left at 0.
        if (errorMessage.contains("未找到") || errorMessage.contains("not found")) {
            ToastUtils.showText(activity, "用户不存在")
        } else {
            activity.navigateToRequestDetail(
                request,
                addSource = FriendSourceFormatter.firstValid(request.source),
            )
        }
    }

    internal fun navigateToRequestDetail(
        request: FriendRequest,
        addSource: Int = 0,
        addActive: Int = 0,
    ) {
        val isActive = request.isActiveRequest()
        val intent = Intent(this, FriendRequestDetailActivity::class.java).apply {
            putExtra("mode", 0)
            putExtra("request_id", request.id)
            putExtra("status", request.status)
            putExtra("name", request.name)
            putExtra("avatar", request.avatar_url)
            putExtra("message", request.message)
            putExtra("add_source", addSource)
            putExtra("add_active", addActive)
            putExtra("is_active", isActive)
        }
        startActivity(intent)
    }

    internal fun parseCreatedAtMillis(createdAt: String?): Long? {
        // SimpleDateFormat.parse(String) may stop before the end of the text, so trailing
        // characters after the seconds are ignored; a ParseException becomes null through
        // runCatching.
        if (createdAt.isNullOrBlank()) return null
        return runCatching { inputFormat.parse(createdAt)?.time }.getOrNull()
    }

    internal fun performDeleteRequests(ids: List<Int>, onComplete: () -> Unit) {
        // An empty list returns without a toast and without calling onComplete.
        if (ids.isEmpty()) return
        ToastUtils.showText(this, "正在删除...")
        // Starts the chain at index 0 with fresh success and failure lists that every later step
        // appends to.
        performDeleteRequestsNext(
            queue = ids,
            successIds = ArrayList(),
            activity = this,
            onComplete = onComplete,
            failed = ArrayList(),
            index = 0,
        )
    }

    // Deletes the requests one after another, collecting successes and failures
    internal fun performDeleteRequestsNext(
        queue: List<Int>,
        successIds: MutableList<Int>,
        activity: NewFriendsActivity,
        onComplete: () -> Unit,
        failed: MutableList<Int>,
        index: Int,
    ) {
        // This is the end of the chain: with three ids the deletes run at indexes 0, 1 and 2, and
        // the call with index 3 finishes.
        if (index >= queue.size) {
            performDeleteRequestsDone(
                successIds = successIds,
                activity = activity,
                onComplete = onComplete,
                failed = failed,
            )
            return
        }

        val requestId = queue[index]
        // The next delete starts only inside the previous call's callback, so one request is in
        // flight at a time and the queue order is kept; a failure also advances, so the remaining
        // ids are still tried.
        NetworkManager.deleteFriendRequest(requestId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                successIds.add(requestId)
                performDeleteRequestsNext(queue, successIds, activity, onComplete, failed, index + 1)
            }

            override fun onError(error: String) {
                failed.add(requestId)
                performDeleteRequestsNext(queue, successIds, activity, onComplete, failed, index + 1)
            }
        })
    }

    private fun performDeleteRequestsDone(
        successIds: MutableList<Int>,
        activity: NewFriendsActivity,
        onComplete: () -> Unit,
        failed: MutableList<Int>,
    ) {
        // Only ids the server accepted are marked locally, so failed ones reappear after the
        // reload.
        if (successIds.isNotEmpty()) {
            FriendRequestDeleteStore.markDeleted(activity, successIds)
        }
        // Posted to the UI thread because this runs from the last network callback.
        activity.runOnUiThread {
            activity.adapter.exitSelectionMode()
            onComplete()
            activity.loadData()
            // For example, five ids with two failures end with the partial-failure toast showing a
            // count of 2.
            if (failed.isEmpty()) {
                ToastUtils.showSuccess(activity, "删除成功")
            } else {
                ToastUtils.showText(activity, "部分删除失败：" + failed.size + "条")
            }
        }
    }
}
