/*
 * Shows the groups held in one grouping passed in the launching intent, fetches them through
 * NetworkManager and lets the user open a group chat, remove one group by long press, or switch to
 * edit mode and remove several at once. Network callbacks pass their results back through
 * runOnUiThread using task objects. After any successful removal the whole list is fetched again
 * rather than trimmed locally. Edit mode lives in isEditMode and is copied onto the adapter, and
 * both back paths leave edit mode before they finish the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.addCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupInGroupingAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class GroupGroupingDetailActivity : BaseActivity() {

    companion object {
        /**
         * Key for the intent extra that onCreate casts to GroupGrouping; if the extra is absent or
         * of another type, the cast throws.
         */
        private const val EXTRA_GROUPING = "extra_grouping"
    }

    private lateinit var grouping: GroupGrouping
    /**
     * The adapter is given this same list instance, so applyGroupList refills it in place and then
     * notifies the adapter.
     */
    private val groupList = mutableListOf<GroupInGrouping>()

    private lateinit var adapter: GroupInGroupingAdapter
    private lateinit var rvList: RecyclerView
    private lateinit var tvBatchDelete: TextView

    /**
     * Read by the back callback, onBackClick and updateBatchDeleteButton, which behave differently
     * in edit mode.
     */
    internal var isEditMode = false
    private lateinit var tvEdit: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_grouping_detail)

        // Does the same as onBackClick, so the system back gesture also leaves edit mode before it
        // closes the screen.
        onBackPressedDispatcher.addCallback(this) { if (isEditMode) exitEditMode() else finish() }

        // Must run before initView and loadGroupingList, because both read grouping.
        grouping = intent.getSerializableExtra(EXTRA_GROUPING) as GroupGrouping

        initView()
        loadGroupingList()
    }

    private fun initView() {
        val titleView = findViewById<TextView>(R.id.tvTitle)
        // Until the list loads, the count comes from groupNum in the extra; applyGroupList later
        // replaces it with the loaded size.
        titleView.text = "${truncateName(grouping.name, 8)}(${grouping.groupNum})"
        findViewById<View>(R.id.ivBack).setOnClickListener { onBackClick() }

        tvEdit = findViewById<TextView>(R.id.tvRightAction)
        tvEdit.visibility = View.VISIBLE
        tvEdit.text = "编辑"
        tvEdit.setOnClickListener { handleEditButtonClick() }

        tvBatchDelete = findViewById(R.id.tvBatchDelete)
        tvBatchDelete.visibility = View.GONE
        tvBatchDelete.setOnClickListener { handleBatchDelete() }

        rvList = findViewById(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        adapter = GroupInGroupingAdapter(
            dataList = groupList,
            onSelectionChanged = { count -> updateBatchDeleteButton(count) },
            onItemClick = { item ->
                AppLogger.d("A1a1", "进入群聊: id=${item.id}, chatId${item.chatId}, name=${item.name}")
                ChatLauncher.startGroupChat(this, item.chatId, item.groupName)
            },
            onItemLongClick = { item -> showRemoveDialog(item) }
        )
        rvList.adapter = adapter
    }

    private fun loadGroupingList() {
        AppLogger.d("A1a1", "[群分组详情] 开始获取分组内群列表, groupingId=${grouping.id}")

        NetworkManager.getGroupListInGrouping(
            grouping.id, callback = object : NetworkManager.Callback<List<GroupInGrouping>> {
                override fun onSuccess(data: List<GroupInGrouping>) {
                    AppLogger.d("A1a1", "${"[群分组详情] 获取分组内群列表成功: "}${data.size}${"个"}")
                    for (group in data) {
                        AppLogger.d("A1a1", "[群分组详情] - id=${group.id}, chatId=${group.chatId}, name=" + group.name)
                    }
                    // runOnUiThread runs the task at once when already on the main thread and
                    // otherwise posts it, so views are only touched there.
                    runOnUiThread(DispatchRunnable(27, this@GroupGroupingDetailActivity, data))
                }

                override fun onError(error: String) {
                    AppLogger.e("A1a1", "${"[群分组详情] 获取分组内群列表失败: "}${error}")
                    runOnUiThread(GroupingTask(this@GroupGroupingDetailActivity, error, 1))
                }
            })
    }

    fun showLoadError(error: String) { ToastUtils.showText(this, error) }

    /**
     * Replaces the contents rather than appending, and writes groupName onto each incoming object,
     * so a reload never doubles entries.
     */
    internal fun applyGroupList(data: List<GroupInGrouping>) {
        groupList.clear()
        for (group in data) {
            // Groups without a name are shown with a generic label
            group.groupName = group.name ?: "群聊"
            groupList.add(group)
        }
        findViewById<TextView>(R.id.tvTitle).text = "${truncateName(grouping.name, 8)}(${groupList.size})"
        // A full refresh, because the whole list may have changed.
        adapter.notifyDataSetChanged()
        AppLogger.d("A1a1", "[群分组详情] 列表更新完成, 数量: ${groupList.size}")
    }

    private fun enterEditMode() {
        isEditMode = true
        adapter.isEditMode = true
        tvEdit.text = "完成"
        tvBatchDelete.visibility = View.VISIBLE
        // Starts the button in its empty state: disabled, half transparent and without a count.
        updateBatchDeleteButton(0)
    }

    fun onBackClick() { if (isEditMode) exitEditMode() else finish() }

    fun exitEditMode() {
        isEditMode = false
        adapter.isEditMode = false
        tvEdit.text = "编辑"
        tvBatchDelete.visibility = View.GONE
    }

    fun handleBatchDelete() {
        val selected = adapter.getSelectedGroups()
        // Stops an empty request from reaching the server and tells the user to select something
        // first.
        if (selected.isEmpty()) { ToastUtils.showText(this, "请选择要移出的群聊"); return }
        SkyDialogs.showIosConfirm(this, "批量移出",
            "确定要将选中的${selected.size}个群聊从分组中移出吗？",
            confirmText = "移出", onConfirm = { batchRemoveGroups(selected) })
    }

    fun handleEditButtonClick() {
        if (isEditMode) exitEditMode() else enterEditMode()
    }

    internal fun updateBatchDeleteButton(count: Int) {
        if (isEditMode) {
            // Does nothing outside edit mode, so the hidden button's state changes only while
            // editing.
            tvBatchDelete.isEnabled = count > 0
            tvBatchDelete.alpha = if (count > 0) 1f else 0.5f
            tvBatchDelete.text = if (count > 0) "移出 ($count)" else "移出"
        }
    }

    /**
     * Keeps the first and last halves, for example "ABCDEFGHIJ" with maxLength 8 gives part 4 and
     * "ABCD...GHIJ". The result is longer than maxLength because of the dots, and an odd maxLength
     * drops one character.
     */
    internal fun truncateName(name: String, maxLength: Int): String {
        if (name.length <= maxLength) return name
        val part = maxLength / 2
        return "${name.take(part)}...${name.takeLast(part)}"
    }

    internal fun batchRemoveGroups(selected: List<GroupInGrouping>) {
        // Sends every selected id in one request as a comma-joined string, for example ids 3 and 5
        // become "3,5"; removeGroup sends a single id the same way.
        val groupIds = selected.map { it.id }.joinToString(",")
        NetworkManager.removeGroupFromGrouping(grouping.id, groupIds, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupingRemoveTask(this@GroupGroupingDetailActivity, 0))
            }
            override fun onError(error: String) { runOnUiThread(GroupingTask(this@GroupGroupingDetailActivity, error, 0)) }
        })
    }

    fun onBatchRemoved() {
        ToastUtils.showSuccess(this, "移出成功")
        // Leaves edit mode before reloading, so the reloaded list is shown outside edit mode.
        exitEditMode()
        loadGroupingList()
    }

    fun showRemoveError(error: String) { ToastUtils.showText(this, "移出失败: $error") }

    internal fun removeGroup(item: GroupInGrouping) {
        // The single-item version of batchRemoveGroups; on success onGroupRemoved reloads the list
        // but leaves edit mode unchanged.
        NetworkManager.removeGroupFromGrouping(grouping.id, item.id.toString(), object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupingRemoveTask(this@GroupGroupingDetailActivity, 1))
            }
            override fun onError(error: String) { runOnUiThread(GroupingTask(this@GroupGroupingDetailActivity, error, 2)) }
        })
    }

    fun onGroupRemoved() {
        ToastUtils.showSuccess(this, "移出成功")
        loadGroupingList()
    }

    internal fun showRemoveDialog(item: GroupInGrouping) {
        // The confirm dialog gets a key built from the grouping id, so each grouping has its own
        // key.
        SkyDialogs.showIosConfirm(this, "移出分组", "确定要将此群聊从分组中移出吗？",
            "取消", "移出", R.color.red,
            key = "remove_group_in_grouping_${grouping.id}",
            onConfirm = { removeGroup(item) })
    }

}
