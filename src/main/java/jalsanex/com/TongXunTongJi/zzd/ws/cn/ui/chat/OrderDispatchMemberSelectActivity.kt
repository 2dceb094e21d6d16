/*
 * Lets the user pick chat-room members to add to or remove from order dispatching, with the mode
 * read from the launching intent. onCreate wires the views and calls loadUsers, which requests the
 * member list for the room and mode. onUsersLoaded refills users, alreadySelectedIds and
 * selectedIds, then rebuildDisplayItems groups users under letter headers. Row toggles, select-all
 * and submit all read and write the shared selectedIds set, and updateTopRightAndConfirm refreshes
 * the select-all label and confirm button after each change. In add mode, members already assigned
 * stay in selectedIds but are never submitted.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.InsetUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PinyinUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView
import java.util.LinkedHashSet
import java.util.Locale

class OrderDispatchMemberSelectActivity : BaseActivity() {

    private var chatId: Int = 0
    internal var mode: Int = MODE_ADD

    private val users: ArrayList<OrderSchedulingUser> = ArrayList()
    internal val displayItems: ArrayList<DispatchMemberListItem> = ArrayList()
    /**
     * Insertion order is kept, so submitted ids follow the order they were picked; re-adding an id
     * has no effect.
     */
    internal val selectedIds: LinkedHashSet<Int> = LinkedHashSet()
    /**
     * Filled only in add mode; it lets the add-mode filters drop already-assigned members from
     * submission and from the enable check.
     */
    private val alreadySelectedIds: HashSet<Int> = HashSet()

    internal lateinit var rvUsers: RecyclerView
    private var sideBarView: SideBarView? = null
    internal var tvOverlay: TextView? = null
    private lateinit var tvRight: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var adapter: OrderDispatchMemberAdapter

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_MODE = "mode"
        const val MODE_ADD = 1
        const val MODE_REMOVE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_dispatch_member_select)

        val root = findViewById<View>(R.id.index_root)
        InsetUtils.applyStatusBarTopInset(root)

        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        mode = intent.getIntExtra(EXTRA_MODE, MODE_ADD)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txt_title).text = if (mode == MODE_REMOVE) "移除派单成员" else "添加派单成员"

        tvRight = findViewById(R.id.btn_edit)
        tvRight.text = "全选"
        tvRight.visibility = View.VISIBLE
        tvRight.setOnClickListener {
            toggleSelectAll()
        }

        btnConfirm = findViewById(R.id.btn_confirm)
        btnConfirm.text = if (mode == MODE_REMOVE) "确认移除" else "确认添加"
        btnConfirm.setOnClickListener { submit() }

        sideBarView = findViewById(R.id.side_bar_view)
        tvOverlay = findViewById(R.id.tv_overlay)

        rvUsers = findViewById(R.id.rv_dispatch_users)
        rvUsers.layoutManager = LinearLayoutManager(this)
        // The adapter receives this same displayItems list object, which is why
        // rebuildDisplayItems refills it in place instead of reassigning it.
        adapter = OrderDispatchMemberAdapter(this, displayItems)
        rvUsers.adapter = adapter

        loadUsers()
    }

    private fun loadUsers() {
        // A missing or non-positive room id ends the screen before any request is made.
        if (chatId <= 0) {
            ToastUtils.showText(this, "房间ID无效")
            finish()
            return
        }

        NetworkManager.getOrderSchedulingChooseUserList(chatId, mode, object : NetworkManager.Callback<List<OrderSchedulingUser>> {
            override fun onSuccess(data: List<OrderSchedulingUser>) {
                runOnUiThread(UiCallbackRunnable(14, this@OrderDispatchMemberSelectActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(OrderDispatchLoadTask(this@OrderDispatchMemberSelectActivity, error, 0))
            }
        })
    }

    fun showError(error: String) { ToastUtils.showText(this, error) }

    fun onToggle(user: OrderSchedulingUser, checked: Boolean) {
        // In add mode, rows for already-assigned members are ignored, so those ids can never leave
        // selectedIds.
        if (mode == MODE_ADD && user.isAlreadySelected) return
        if (checked) {
            selectedIds.add(user.id)
        } else {
            selectedIds.remove(user.id)
        }
        updateTopRightAndConfirm()
    }

    private fun rebuildDisplayItems() {
        displayItems.clear()
        // A LinkedHashMap keeps users inside each section in the order the server returned them.
        val grouped = LinkedHashMap<String, MutableList<OrderSchedulingUser>>()
        for (u in users) {
            // Falls back to the phone number when the display name is blank, and to an empty
            // string if that is null; normalizeLetter sends empty text to "#".
            val name = u.displayName().ifBlank { u.phone ?: "" }
            val letter = normalizeLetter(name)
            grouped.getOrPut(letter) { ArrayList<OrderSchedulingUser>() }.add(u)
        }
        // Letters in alphabetical order, "#" last
        val sectionOrder: (String, String) -> Int = { a, b ->
            when {
                // Checking equality first makes "#" against "#" return 0 instead of 1, which keeps
                // the comparator consistent.
                a == b -> 0
                a == "#" -> 1
                b == "#" -> -1
                else -> a.compareTo(b)
            }
        }
        // For example, keys [Z, #, A] come out as [A, Z, #].
        val sections = grouped.keys.sortedWith(Comparator(sectionOrder))
        for (sec in sections) {
            displayItems.add(LetterHeaderItem(sec))
            val list = grouped[sec] ?: emptyList()
            for (u in list) {
                displayItems.add(UserListItem(u))
            }
        }
        // The side bar receives exactly the section letters that have users.
        sideBarView?.setLetters(sections)
        updateTopRightAndConfirm()
    }

    private fun normalizeLetter(text: String): String {
        val clean = text.trim()
        if (clean.isEmpty()) return "#"
        val py = PinyinUtils.getFirstLetter(clean).uppercase(Locale.ROOT)
        // If the pinyin result is empty or starts with a digit or symbol, the name is filed under
        // "#".
        return if (py.firstOrNull()?.isLetter() == true) py else "#"
    }

    fun submit() {
        val toSubmitIds = if (mode == MODE_ADD) {
            // Add mode submits only newly picked ids; remove mode submits every selected id.
            selectedIds.filter { !alreadySelectedIds.contains(it) }
        } else {
            selectedIds.toList()
        }
        // Repeats the check that disables the confirm button, in case submit is reached while
        // nothing new is selected.
        if (toSubmitIds.isEmpty()) {
            ToastUtils.showText(this, "请选择成员")
            return
        }

        val cb = object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // The toast and finish are posted to the UI thread.
                runOnUiThread {
                    ToastUtils.showIosSuccess(this@OrderDispatchMemberSelectActivity, if (mode == MODE_REMOVE) "移除成功" else "添加成功")
                    finish()
                }
            }

            override fun onError(error: String) {
                runOnUiThread(OrderDispatchLoadTask(this@OrderDispatchMemberSelectActivity, error, 1))
            }
        }

        if (mode == MODE_REMOVE) {
            NetworkManager.removeOrderSchedulingUsers(chatId, toSubmitIds, cb)
        } else {
            NetworkManager.addOrderSchedulingUsers(chatId, toSubmitIds, cb)
        }
    }

    fun toggleSelectAll() {
        val candidates = if (mode == MODE_ADD) {
            users.filter { !it.isAlreadySelected }.map { it.id }
        } else {
            users.map { it.id }
        }
        // With no candidates this is false, so the tap adds nothing and the selection stays as it
        // is.
        val all = candidates.isNotEmpty() && candidates.all { selectedIds.contains(it) }
        if (all) {
            selectedIds.clear()
            // Clearing also dropped the already-assigned ids, so they are added back to keep those
            // rows checked in add mode.
            if (mode == MODE_ADD) selectedIds.addAll(alreadySelectedIds)
        } else {
            selectedIds.addAll(candidates)
            if (mode == MODE_ADD) selectedIds.addAll(alreadySelectedIds)
        }
        // A full refresh is used because any number of rows may have changed.
        adapter.notifyDataSetChanged()
        updateTopRightAndConfirm()
    }

    private fun updateTopRightAndConfirm() {
        val candidates = if (mode == MODE_ADD) {
            users.filter { !it.isAlreadySelected }.map { it.id }.toSet()
        } else {
            users.map { it.id }.toSet()
        }
        // For example, with 3 candidates of which 2 are selected, this is false and the label
        // offers select-all.
        val allSelected = candidates.isNotEmpty() && candidates.all { selectedIds.contains(it) }
        tvRight.text = if (allSelected) "取消全选" else "全选"
        tvRight.setTextColor(getColor(if (allSelected) R.color.textPrimaryInverse else R.color.textPrimary))

        // The confirm button enables only when this list is non-empty, which is the same rule
        // submit applies.
        val needSubmitSelected = if (mode == MODE_ADD) {
            selectedIds.filter { !alreadySelectedIds.contains(it) }
        } else {
            selectedIds.toList()
        }
        val canConfirm = needSubmitSelected.isNotEmpty()
        btnConfirm.isEnabled = canConfirm
        btnConfirm.alpha = if (canConfirm) 1.0f else 0.5f
    }

    fun onUsersLoaded(data: List<OrderSchedulingUser>) {
        // All three collections are reset, so a reload replaces the earlier state rather than
        // merging with it.
        users.clear()
        alreadySelectedIds.clear()
        selectedIds.clear()

        if (mode == MODE_REMOVE) {
            // Remove mode lists only current members and preselects none; alreadySelectedIds stays
            // empty.
            users.addAll(data.filter { it.isAlreadySelected })
        } else {
            users.addAll(data)
            for (u in data) {
                if (u.isAlreadySelected) {
                    alreadySelectedIds.add(u.id)
                    selectedIds.add(u.id)
                }
            }
        }

        sideBarView?.setOnLetterTouchListener(SideBarScrollListener(this))

        // rebuildDisplayItems runs first so the adapter is notified only after the new items are
        // in place.
        rebuildDisplayItems()
        adapter.notifyDataSetChanged()
    }
}
