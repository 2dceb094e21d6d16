/*
 * Shows a searchable list of group groupings fetched through NetworkManager, and lets the user
 * create groupings through a dialog and delete selected ones while in edit mode. Each fetch uses
 * the current search text. Its result comes back through a callback, is moved to the main thread
 * with runOnUiThread, and is written into groupingList. The adapter holds that same list, so
 * applyGroupings refills it in place. Edit mode is kept in isEditMode, which is mirrored on the
 * adapter: it hides the add button, shows the bottom delete bar, and gates updateDeleteState and
 * onDeleteClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupGroupingAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class GroupGroupingListActivity : BaseActivity() {

    companion object

    /**
     * The adapter holds this same list instance, so it is always cleared and refilled, never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private val groupingList = mutableListOf<GroupGrouping>()

    private lateinit var adapter: GroupGroupingAdapter
    private lateinit var ivRight: ImageView
    private lateinit var etSearch: EditText
    lateinit var ivClearSearch: ImageView
    private lateinit var llEditGrouping: View
    private lateinit var tvEditGrouping: TextView
    private lateinit var bottomDelete: View
    private lateinit var ivDelete: ImageView
    private lateinit var rvList: RecyclerView

    /**
     * enterEditMode and exitEditMode keep this equal to adapter.isEditMode. Back handling,
     * updateDeleteState and onDeleteClick all check it.
     */
    var isEditMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_grouping_list)

        // System back leaves edit mode first, otherwise closes the screen
        onBackPressedDispatcher.addCallback(this) {
            if (isEditMode) exitEditMode() else finish()
        }

        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refetches with the current search text each time the screen resumes.
        loadData(etSearch.text?.toString() ?: "")
    }

    /**
     * Must run before onResume, because loadData reads etSearch and applyGroupings uses adapter,
     * both lateinit. Reading them before assignment throws UninitializedPropertyAccessException;
     * calling this from onCreate guarantees the order.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "群分组"

        // Each click listener receives this activity and its own index, 0 to 4 across the header,
        // search and edit controls.
        findViewById<View>(R.id.ivBack).setOnClickListener(GroupListClickListener(this, 0))

        ivRight = findViewById(R.id.ivRight)
        ivRight.visibility = View.VISIBLE
        ivRight.setImageResource(R.mipmap.btn_chat_add)
        ivRight.setOnClickListener(GroupListClickListener(this, 1))

        etSearch = findViewById(R.id.etSearch)
        ivClearSearch = findViewById(R.id.ivClearSearch)
        llEditGrouping = findViewById(R.id.llEditGrouping)
        tvEditGrouping = findViewById(R.id.tvEditGrouping)
        bottomDelete = findViewById(R.id.bottomDelete)
        ivDelete = findViewById(R.id.ivDelete)

        rvList = findViewById(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        // The adapter receives the shared list plus three callbacks, each bound to this activity
        // with index 0, 1 or 2.
        adapter = GroupGroupingAdapter(
            groupingList,
            GroupGroupingListLambda(this, 0),
            GroupGroupingListLambda(this, 1),
            GroupGroupingListLambda(this, 2)
        )
        rvList.adapter = adapter

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString() ?: ""
                // The clear button is only shown while there is search text
                ivClearSearch.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                // Every text change sends a new request with the full keyword, so typing "ab"
                // requests "a" and then "ab".
                loadData(keyword)
            }
        })
        ivClearSearch.setOnClickListener(GroupListClickListener(this, 2))
        llEditGrouping.setOnClickListener(GroupListClickListener(this, 3))
        ivDelete.setOnClickListener(GroupListClickListener(this, 4))
    }

    fun onBackClick(view: View) {
        if (isEditMode) exitEditMode() else finish()
    }

    fun onCreateClick(view: View) {
        showCreateDialog()
    }

    private fun showCreateDialog() {
        // Names are capped at 30 characters. Confirming passes the entered name straight to
        // createGrouping.
        SkyDialogs.showCreateGroupingDialog(
            this,
            key = "create_group_grouping",
            maxLength = 30,
            onConfirm = { name -> createGrouping(name) }
        )
    }

    fun createGrouping(name: String) {
        // Both outcomes go through runOnUiThread, which runs at once when already on the main
        // thread and posts otherwise, so the runnables can touch views.
        NetworkManager.createGroupGrouping(name, object : NetworkManager.Callback<GroupGrouping> {
            override fun onSuccess(data: GroupGrouping) {
                runOnUiThread(GroupingActionRunnable(this@GroupGroupingListActivity, 0))
            }
            override fun onError(error: String) {
                runOnUiThread(GroupListTaskRunnable(this@GroupGroupingListActivity, error, 0))
            }
        })
    }

    fun showCreateSuccess() {
        ToastUtils.showSuccess(this, "创建成功")
        // Reloads with the active keyword, so a new grouping only appears if it matches the
        // current filter.
        loadData(etSearch.text?.toString() ?: "")
    }

    fun showCreateError(error: String) {
        ToastUtils.showText(this, "创建失败: $error")
    }

    fun onClearSearchClick(view: View) {
        // Setting empty text fires the TextWatcher, which hides the clear button and calls
        // loadData(""), so no separate reload is needed here.
        etSearch.setText("")
    }

    /**
     * An empty keyword requests the list without a filter. The response replaces the whole list
     * rather than adding to it.
     */
    fun loadData(keyword: String = "") {
        NetworkManager.getGroupGroupingList(keyword, callback = object : NetworkManager.Callback<List<GroupGrouping>> {
            override fun onSuccess(data: List<GroupGrouping>) {
                runOnUiThread(DispatchRunnable(28, this@GroupGroupingListActivity, data))
            }
            override fun onError(error: String) {
                runOnUiThread(GroupListTaskRunnable(this@GroupGroupingListActivity, error, 2))
            }
        })
    }

    internal fun applyGroupings(data: List<GroupGrouping>) {
        groupingList.clear()
        groupingList.addAll(data)
        // The full refresh covers any change in size or order; for example, 5 old items replaced
        // by 2 new ones leave exactly 2 rows.
        adapter.notifyDataSetChanged()
    }

    fun showLoadError(error: String) {
        ToastUtils.showText(this, error)
    }

    fun onEditClick(view: View) {
        handleEditButtonClick()
    }

    private fun handleEditButtonClick() {
        if (isEditMode) {
            exitEditMode()
        } else {
            enterEditMode()
        }
    }

    private fun enterEditMode() {
        isEditMode = true
        adapter.isEditMode = true
        tvEditGrouping.text = "完成"
        bottomDelete.visibility = View.VISIBLE
        // Starts with delete disabled, since a count of 0 dims the icon to 0.35 alpha. This call
        // must come after isEditMode is set to true, or updateDeleteState returns early and does
        // nothing.
        updateDeleteState(0)
        // Hiding the add button keeps creation out of reach while rows are being selected.
        ivRight.visibility = View.GONE
    }

    fun exitEditMode() {
        isEditMode = false
        adapter.isEditMode = false
        tvEditGrouping.text = "编辑分组"
        bottomDelete.visibility = View.GONE
        ivRight.visibility = View.VISIBLE
    }

    /**
     * Three selected items enable the icon at full opacity; zero disables it at 0.35 alpha. Calls
     * made outside edit mode are ignored.
     */
    fun updateDeleteState(selectCount: Int) {
        if (!isEditMode) return
        ivDelete.isEnabled = selectCount > 0
        ivDelete.alpha = if (selectCount > 0) 1.0f else 0.35f
    }

    fun onDeleteClick(view: View) {
        if (!isEditMode) return
        handleDeleteClick()
    }

    private fun handleDeleteClick() {
        // An empty selection stops with a toast and no dialog. Otherwise the ids are joined with
        // commas, so ids 4 and 9 become "4,9" and are removed in one request.
        val selectedIds = adapter.getSelectedIds().toList()
        if (selectedIds.isEmpty()) {
            ToastUtils.showText(this, "请选择要删除的群分组")
            return
        }
        val idsStr = selectedIds.joinToString(",")
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "确定删除群分组吗？",
            message = "删除群分组后，群分组内的各个群不会被删除",
            cancelText = "取消",
            confirmText = "确定",
            confirmTextColorRes = R.color.red,
            key = "delete_group_grouping",
            onCancel = { },
            onConfirm = { deleteGrouping(idsStr) }
        )
    }

    /**
     * groupingIds is the comma-joined string built in handleDeleteClick, so a single call covers
     * every selected grouping.
     */
    fun deleteGrouping(groupingIds: String) {
        NetworkManager.deleteGroupGrouping(groupingIds, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupingActionRunnable(this@GroupGroupingListActivity, 1))
            }
            override fun onError(error: String) {
                runOnUiThread(GroupListTaskRunnable(this@GroupGroupingListActivity, error, 1))
            }
        })
    }

    fun showDeleteSuccess() {
        ToastUtils.showSuccess(this, "删除成功")
        // Leaves edit mode before reloading, so the refreshed list is shown in normal mode with
        // the add button back.
        exitEditMode()
        loadData(etSearch.text?.toString() ?: "")
    }

    fun showDeleteError(error: String) {
        ToastUtils.showText(this, "删除失败: $error")
    }
}
