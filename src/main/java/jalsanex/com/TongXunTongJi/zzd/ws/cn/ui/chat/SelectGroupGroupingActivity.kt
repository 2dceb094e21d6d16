/*
 * Lets the user pick several group groupings and returns the chosen ones to the caller. The IDs
 * passed in are checked at the start. The list is fetched from the network by name keyword: first
 * with an empty keyword, then again on every search edit and after a new grouping is created.
 * allItems and selectedIds are handed to the adapter, and the confirm button and the returned
 * result both read them. The confirm button, the toolbar back icon and the system back press all
 * end through finishWithResult with RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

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

/**
 * 选择群分组（支持多选）。
 */
class SelectGroupGroupingActivity : BaseActivity() {

    companion object {
        /**
         * Input key for the IDs that start out selected. EXTRA_SELECTED_GROUPINGS is the output
         * key for the list of selected GroupGrouping objects.
         */
        private const val EXTRA_SELECTED_IDS = "extra_selected_ids"
        private const val EXTRA_SELECTED_GROUPINGS = "extra_selected_groupings"
    }

    lateinit var etSearch: EditText
    private lateinit var ivClearSearch: ImageView
    private lateinit var rvList: RecyclerView
    private lateinit var btnConfirm: Button
    private lateinit var adapter: GroupingSelectionAdapter

    private val allItems: MutableList<GroupGrouping> = mutableListOf()
    private val selectedIds: MutableSet<Int> = mutableSetOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_grouping)
        // A back press returns the current selection instead of cancelling, just like the confirm
        // button.
        onBackPressedDispatcher.addCallback(this) {
            finishWithResult()
        }

        // If the extra is missing, nothing starts out selected.
        val preSelected = intent.getIntegerArrayListExtra(EXTRA_SELECTED_IDS) ?: arrayListOf()
        selectedIds.clear()
        selectedIds.addAll(preSelected)

        // initView runs before loadData, so the lateinit views and the adapter are assigned before
        // anything uses them.
        initView()
        loadData(keyword = "")
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "选择群分组"
        findViewById<View>(R.id.iv_back).setOnClickListener { finishWithResult() }
        findViewById<TextView>(R.id.tv_add).apply {
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_more).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.icon_add_heise_xhdpi)
            // After a grouping is created, the list reloads with an empty keyword, whatever the
            // search box holds.
            setOnClickListener { showCreateGroupingDialog { loadData(keyword = "") } }
        }

        etSearch = findViewById(R.id.et_search)
        ivClearSearch = findViewById(R.id.iv_clear_search)
        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)

        btnConfirm = findViewById(R.id.btn_confirm)
        btnConfirm.setOnClickListener { finishWithResult() }

        adapter = GroupingSelectionAdapter(
            dataList = allItems,
            selectedIds = selectedIds,
            onSelectionChanged = {
                updateConfirmButton()
            }
        )
        rvList.adapter = adapter

        updateConfirmButton()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                ivClearSearch.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Every edit sends a new request with the trimmed text. Clearing the box through
                // ivClearSearch comes back here with an empty string, which hides the clear icon
                // and reloads the full list.
                loadData(keyword = s?.toString().orEmpty().trim())
            }
        })
        ivClearSearch.setOnClickListener {
            etSearch.setText("")
        }
    }

    fun loadData(keyword: String) {
        // The success and error results are both posted to the UI thread through runnables.
        NetworkManager.getGroupGroupingList(
            name = keyword,
            callback = object : NetworkManager.Callback<List<GroupGrouping>> {
                override fun onSuccess(data: List<GroupGrouping>) {
                    runOnUiThread(UiCallbackRunnable(21, this@SelectGroupGroupingActivity, data))
                }

                override fun onError(error: String) {
                    runOnUiThread(SelectGroupTaskRunnable(this@SelectGroupGroupingActivity, error, 0))
                }
            }
        )
    }

    fun showLoadError(error: String) {
        ToastUtils.showText(this, error)
    }

    fun showCreateError(error: String) {
        ToastUtils.showText(this, "创建失败: $error")
    }

    fun onGroupingCreated(onSuccess: () -> Unit) {
        ToastUtils.showSuccess(this, "创建成功")
        onSuccess()
    }

    fun showCreateGroupingDialog(onSuccess: () -> Unit) {
        SkyDialogs.showInput(
            activity = this,
            title = "新建群分组",
            hint = "请输入群分组名称",
            maxLength = 30,
            key = "create_group_grouping_from_select",
            onConfirm = CreateGroupingLambda(this, onSuccess)
        )
    }

    /**
     * With no selection the button reads "确认添加 (0)", is disabled and is dimmed to alpha 0.4. Once
     * one or more items are selected it is enabled at full opacity.
     */
    internal fun updateConfirmButton() {
        val count = selectedIds.size
        btnConfirm.text = "确认添加 ($count)"
        btnConfirm.isEnabled = count > 0
        btnConfirm.alpha = if (count > 0) 1f else 0.4f
    }

    fun finishWithResult() {
        // Only IDs found in the currently loaded list make it into the result. For example, with
        // selectedIds {3, 7} and a search that loaded only grouping 3, just grouping 3 is
        // returned.
        val selected = allItems.filter { selectedIds.contains(it.id) }
        val intent = Intent().apply {
            putExtra(EXTRA_SELECTED_GROUPINGS, ArrayList(selected))
        }
        setResult(RESULT_OK, intent)
        finish()
    }


    fun onGroupingsLoaded(data: List<GroupGrouping>) {
        // The list object handed to the adapter as dataList is refilled in place, and the whole
        // list is then redrawn.
        allItems.clear()
        allItems.addAll(data)
        adapter.notifyDataSetChanged()
    }
}
