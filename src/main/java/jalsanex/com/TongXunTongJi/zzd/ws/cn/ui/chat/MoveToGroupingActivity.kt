/*
 * Screen for picking one or more group groupings and returning their ids to the caller as a
 * comma-joined string. onCreate reads an optional group id, builds the views and loads the list. A
 * successful load replaces allGroupings, clears the selection and re-applies the search text into
 * currentList. GroupingSelectionAdapter gets the same currentList and selectedIds objects, so it
 * shows those lists as they change and writes the user's choices straight into the set. The
 * toolbar's add icon opens a create dialog that reloads the list after a grouping is created.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupingSelectionAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class MoveToGroupingActivity : BaseActivity() {
    companion object {
        /**
         * Result extra holding the chosen ids joined by commas, for example ids 3 and 7 give
         * "3,7".
         */
        private const val EXTRA_RESULT_SELECTED_IDS = "extra_result_selected_ids"
        /**
         * A missing extra reads as 0, which loadData treats as no group.
         */
        private const val EXTRA_GROUP_ID = "extra_group_id"
    }

    lateinit var ivClearSearch: ImageView
    lateinit var etSearch: EditText
    private lateinit var rvList: RecyclerView
    private lateinit var btnConfirm: Button
    private lateinit var adapter: GroupingSelectionAdapter


    /**
     * allGroupings keeps the full server result; currentList is the filtered subset and is changed
     * in place, never replaced, because the adapter holds this instance.
     */
    private val allGroupings = ArrayList<GroupGrouping>()
    private val currentList = ArrayList<GroupGrouping>()
    private val selectedIds = mutableSetOf<Int>()

    private var groupId: Int = 0

    /**
     * Cancel returns no data. Confirm joins the ids in the set's insertion order. The button is
     * disabled while nothing is selected, so it normally never sends an empty string.
     */
    fun finishWithResult(confirm: Boolean) {
        if (!confirm) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val ids = selectedIds.joinToString(",")
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT_SELECTED_IDS, ids))
        finish()
    }

    private fun initView() {
        findViewById<TextView>(R.id.bt_title).text = "选择群分组"
        findViewById<View>(R.id.bt_back).setOnClickListener { finishWithResult(false) }
        findViewById<TextView>(R.id.bt_save).visibility = View.GONE

        findViewById<ImageView>(R.id.iv_addFrientd).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.add)
            // Reloads with the current search text so the filter still applies after the refresh.
            setOnClickListener { showCreateGroupingDialog { loadData(etSearch.text.toString()) } }
        }
        etSearch = findViewById(R.id.et_search)
        ivClearSearch = findViewById(R.id.iv_clear_search)
        rvList = findViewById(R.id.rv_grouping_list)
        btnConfirm = findViewById(R.id.btn_confirm)
        rvList.layoutManager = LinearLayoutManager(this)
        // The lambda keeps the button count in step when the adapter toggles entries in
        // selectedIds.
        adapter = GroupingSelectionAdapter(currentList, selectedIds) { updateConfirmButton() }
        rvList.adapter = adapter
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filterList(s?.toString() ?: "")
            }
        })
        ivClearSearch.setOnClickListener { etSearch.setText("") }
        btnConfirm.setOnClickListener {
            finishWithResult(true)
        }
        // The button starts disabled with a count of 0 until the user selects something.
        updateConfirmButton()
    }

    fun onGroupingCreated(onSuccess: () -> Unit) {
        ToastUtils.showSuccess(this, "创建成功")
        onSuccess.invoke()
    }

    fun showCreateGroupingDialog(onSuccess: () -> Unit) {
        // Input is capped at 30 characters. The callback gets this activity and onSuccess.
        SkyDialogs.showInput(this, "新建分组", "请输入分组名称", maxLength = 30, key = "create_group_grouping", onConfirm = CreateGroupingCallback(this, onSuccess))
    }

    /**
     * Matching is a case-sensitive substring test on the trimmed keyword. For example, " ab "
     * matches "xabc" but not "XAB". An empty or blank keyword shows every grouping.
     */
    fun filterList(keyword: String) {
        val query = keyword.trim()
        currentList.clear()
        if (query.isEmpty()) currentList.addAll(allGroupings)
        else currentList.addAll(allGroupings.filter { it.name.contains(query) })
            // A full refresh is needed because currentList was cleared and refilled in place.
            adapter.notifyDataSetChanged()
    }

    fun loadData(keyword: String) {
        // 0 or a negative id sends null, so the request has no group scope.
        val targetGroupId = if (groupId > 0) groupId else null
        NetworkManager.getGroupGroupingList(groupId = targetGroupId, callback = object : NetworkManager.Callback<List<GroupGrouping>> {
            override fun onSuccess(data: List<GroupGrouping>) {
                runOnUiThread {
                    allGroupings.clear()
                    allGroupings.addAll(data)
                    // Every reload drops earlier choices, including the one after creating a
                    // grouping.
                    selectedIds.clear()
                    filterList(keyword)
                    updateConfirmButton()
                }
            }
            override fun onError(error: String) {
                runOnUiThread(MoveToGroupingRunnable(this@MoveToGroupingActivity, error, 0))
            }
        })
    }

    /**
     * Shows the raw message; showCreateError adds a prefix to it.
     */
    fun showLoadError(error: String) { ToastUtils.showText(this, error) }

    fun showCreateError(error: String) { ToastUtils.showText(this, "创建失败: $error") }

    /**
     * For example, 2 selected gives "确认添加 (2)", enabled at full opacity; 0 selected disables the
     * button and dims it to 0.4.
     */
    internal fun updateConfirmButton() {
        val count = selectedIds.size
        btnConfirm.text = "确认添加 ($count)"
        btnConfirm.isEnabled = count > 0
        btnConfirm.alpha = if (count > 0) 1f else 0.4f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_to_grouping)
        // Insets are applied only if the layout has root_layout.
        findViewById<View>(R.id.root_layout)?.let { applySystemBarInsets(it) }
        groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0)
        // The system back action cancels the same way as the toolbar back button.
        onBackPressedDispatcher.addCallback(this) { finishWithResult(false) }
        // initView must run before loadData, because the load callback uses adapter and
        // btnConfirm, which are lateinit.
        initView()
        loadData("")
    }
}
