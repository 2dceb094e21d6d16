/*
 * Lets the user multi-select contacts from one of four sources chosen by an integer mode in the
 * launching intent, and returns the chosen ids to the caller as an activity result. onCreate reads
 * the mode, chat id and excluded user id, builds the views in initView, then loadData fetches the
 * list that matches the mode. Each load result is posted to the main thread, turned into
 * alphabetically sorted items with a header row inserted before each new first letter, and stored
 * twice: allContactItems keeps the full list and contactList is the list the adapter displays.
 * Searching and side-bar jumps read from these two lists, clicks toggle ids in selectedUserIds,
 * and the complete button packs that set into the result intent.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Friend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PinyinUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView

/**
 * 统一的联系人选择列表，支持多种业务场景：
 * - 发起群聊：从好友列表选择
 * - 邀请成员：从群邀请列表选择
 * - 分配管理员：从群成员列表选择管理员
 * - 单聊转群：从单聊成员列表选择
 */
class GroupMemberSelectActivity : BaseActivity() {

    /**
     * Only the two result keys and the four mode values are public; the input extra keys are
     * private.
     */
    companion object {
        const val RESULT_USER_IDS = "user_ids"
        const val EXTRA_SELECTED_USER_IDS = "selected_user_ids"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_EXCLUDE_USER_ID = "exclude_user_id"

        const val MODE_CREATE_GROUP = 1
        const val MODE_INVITE_MEMBERS = 2
        const val MODE_SELECT_ADMIN = 3
        const val MODE_SINGLE_CHAT_UPGRADE = 4
    }

    /**
     * Falls back to MODE_CREATE_GROUP when the intent has no mode extra; any value other than 1 to
     * 4 gets the generic title and loadData loads nothing.
     */
    internal var mode: Int = MODE_CREATE_GROUP
    private var chatId: Int = 0
    /**
     * Zero or a negative value means no friend is filtered out; showFriendList only excludes an id
     * when this is greater than 0.
     */
    private var excludeUserId: Int = 0
    /**
     * A set, so an id is never held twice; a second click on the same row removes it. Iteration
     * follows insertion order, which is the order the result ids come out in.
     */
    internal val selectedUserIds = mutableSetOf<Int>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var sideBarView: SideBarView
    lateinit var tvOverlay: TextView
    lateinit var etSearch: EditText
    private lateinit var ivSearchClear: ImageView
    private lateinit var tvComplete: TextView

    /**
     * Full list including header rows, kept so filterContacts can restore it after a search.
     */
    private val allContactItems = mutableListOf<SelectableContactItem>()
    /**
     * The adapter is built with this same list instance, so every update clears and refills it in
     * place and never assigns a new list.
     */
    val contactList = mutableListOf<SelectableContactItem>()
    private lateinit var adapter: GroupMemberAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_contacts)

        applySystemBarInsets(findViewById(R.id.rootLayout))

        // Read before initView because the title, and later the data source, depend on the mode.
        mode = intent.getIntExtra(EXTRA_MODE, MODE_CREATE_GROUP)
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        excludeUserId = intent.getIntExtra(EXTRA_EXCLUDE_USER_ID, 0)

        // initView must run first: it creates the adapter, which every load result calls
        // notifyDataSetChanged on.
        initView()
        loadData()
    }

    private fun initView() {
        val title = when (mode) {
            MODE_CREATE_GROUP -> "发起群聊"
            // Inviting members and upgrading a single chat share one title, though they load from
            // different endpoints.
            MODE_INVITE_MEMBERS, MODE_SINGLE_CHAT_UPGRADE -> "邀请成员"
            MODE_SELECT_ADMIN -> "选择管理员"
            else -> "选择联系人"
        }
        findViewById<TextView>(R.id.tv_select_contacts_title).text = title

        findViewById<View>(R.id.iv_select_contacts_back).setOnClickListener {
            finish()
        }

        tvComplete = findViewById(R.id.tv_select_contacts_complete)
        tvComplete.visibility = View.VISIBLE
        tvComplete.text = "完成(0)"
        tvComplete.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        tvComplete.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_create)
        // Size, centring and margin are only adjusted when the button sits in a RelativeLayout;
        // otherwise only its padding is set.
        val lp = tvComplete.layoutParams as? RelativeLayout.LayoutParams
        if (lp != null) {
            lp.height = dp(32)
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            lp.marginEnd = dp(16)
            tvComplete.layoutParams = lp
        }
        tvComplete.setPadding(dp(18), 0, dp(18), 0)

        recyclerView = findViewById(R.id.rv_select_contacts)
        sideBarView = findViewById(R.id.sideBarSelectContacts)
        tvOverlay = findViewById(R.id.tv_select_contacts_overlay)
        etSearch = findViewById(R.id.et_select_contacts_search)
        ivSearchClear = findViewById(R.id.iv_select_contacts_search_clear)

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        adapter = GroupMemberAdapter(this, contactList) { item ->
            handleItemClick(item)
        }
        recyclerView.adapter = adapter

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke re-filters from allContactItems, so each search starts from the
                // full list rather than the previous result.
                filterContacts(s.toString())
                ivSearchClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        ivSearchClear.setOnClickListener {
            // Setting empty text fires onTextChanged, which restores the full list and hides this
            // button.
            etSearch.setText("")
        }

        val hideOverlay = GroupMemberTaskRunnable(this, 0)
        sideBarView.setOnLetterTouchListener(object : SideBarView.OnLetterTouchListener {
            override fun onLetterTouch(letter: String) {
                // Cancelling a running fade also stops its end action, and alpha is reset to 1, so
                // a fade from an earlier touch cannot hide the letter that is now shown.
                tvOverlay.animate().cancel()
                tvOverlay.text = letter
                tvOverlay.visibility = View.VISIBLE
                tvOverlay.alpha = 1f

                // The header row precedes the items that carry its letter, so the first match is
                // the header; it is scrolled to the top with offset 0. A letter with no contacts
                // leaves the list where it is.
                contactList.indexOfFirst { it.letter == letter }.takeIf { it != -1 }?.let {
                    layoutManager.scrollToPositionWithOffset(it, 0)
                }
            }

            override fun onActionUp() = hideOverlay.run()
        })

        tvComplete.setOnClickListener { onCompleteClick() }

        updateCompleteButton()
    }

    fun onCompleteClick() {
            // Both branches return RESULT_OK, so the caller has to read the extra that matches the
            // mode it started with.
            val resultIntent = Intent()
            if (mode == MODE_SELECT_ADMIN) {
                // 管理员选择模式：返回 int 数组
                val selectedIds = selectedUserIds.toIntArray()
                AppLogger.d("A1a1", "SelectContactsActivity - Selected user IDs: ${selectedIds.joinToString()}")
                resultIntent.putExtra(EXTRA_SELECTED_USER_IDS, selectedIds)
            } else {
                // 其他模式：返回逗号分隔的字符串
                resultIntent.putExtra(RESULT_USER_IDS, selectedUserIds.joinToString(","))
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
    }

    fun hideOverlay() {
        // Fades the letter overlay to transparent over 300 ms; a runnable runs only once the fade
        // finishes.
        tvOverlay.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction(GroupMemberTaskRunnable(this, 1))
            .start()
    }

    fun fadeOutOverlay() {
        tvOverlay.visibility = View.GONE
    }

    /**
     * The result is truncated, not rounded: 32 dp at density 2.75 is 88 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun loadData() {
        // No else branch: an unknown mode leaves the list empty.
        when (mode) {
            MODE_CREATE_GROUP -> loadFriendList()
            MODE_INVITE_MEMBERS -> loadInvitableList()
            MODE_SELECT_ADMIN -> loadMembersForAdmin()
            MODE_SINGLE_CHAT_UPGRADE -> loadSingleChatUpgradeList()
        }
    }

    private fun loadFriendList() {
        NetworkManager.getFriendList(object : NetworkManager.Callback<List<Friend>> {
            override fun onSuccess(data: List<Friend>) {
                // Results and errors are handed to runnables through runOnUiThread, so list and
                // view changes run on the main thread.
                runOnUiThread(GroupMemberListTaskRunnable(this@GroupMemberSelectActivity, data, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupMemberNameTaskRunnable(this@GroupMemberSelectActivity, error, 0))
            }
        })
    }

    private fun loadInvitableList() {
        // 获取所有已删除和已添加的成员ID
        val removedMembers = ChatStateStore.getRemovedMembers(this, chatId)
        val addedMembers = ChatStateStore.getAddedMembers(this, chatId)
        AppLogger.d("A1a1", "loadInvitableList: removedMembers=$removedMembers, addedMembers=$addedMembers")

        NetworkManager.getGroupAddUserList(chatId, object : NetworkManager.Callback<List<InvitableFriend>> {
            override fun onSuccess(data: List<InvitableFriend>) {
                runOnUiThread {
                    val group = data
                    contactList.clear()
                    val mapped = group.map { f ->
                        val name = f.remark.ifEmpty { f.name }
                        val pinyin = PinyinUtils.getPinyin(name)
                        val letter = PinyinUtils.getFirstLetter(pinyin)
                        // 判断是否已在群内：
                        // - 被删成员（removedMembers）优先显示为未加群，这样你可以再次邀请
                        // - 只有当不在删单里时，再看是否在添加单或服务端返回 joinGroup
                        val actuallyJoined = !removedMembers.contains(f.id) && (addedMembers.contains(f.id) || f.join_group == 1)
                        SelectableContactItem(
                            id = f.id,
                            name = name,
                            phone = "",
                            avatarUrl = f.avatar_url,
                            letter = letter,
                            pinyin = pinyin,
                            joinedGroup = actuallyJoined
                        )
                    }.sortedBy { it.pinyin }

                    var lastLetter = ""
                    mapped.forEach { item ->
                        if (item.letter != lastLetter) {
                            // The header is a copy of the first item of its letter with isHeader
                            // set. Letters A, A, B give header A, A, A, header B, B.
                            contactList.add(item.copy(isHeader = true))
                            lastLetter = item.letter
                        }
                        contactList.add(item)
                    }

                    // The full list is refreshed from the newly built contactList, replacing any
                    // earlier load.
                    allContactItems.clear()
                    allContactItems.addAll(contactList)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onError(error: String) {
                runOnUiThread(GroupMemberNameTaskRunnable(this@GroupMemberSelectActivity, error, 1))
            }
        })
    }

    private fun loadMembersForAdmin() {
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(GroupMemberListTaskRunnable(this@GroupMemberSelectActivity, data, 1))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupMemberNameTaskRunnable(this@GroupMemberSelectActivity, error, 2))
            }
        })
    }

    /**
     * 单聊转群聊：从单聊成员列表加载可选择的联系人，并标记是否已加入群
     */
    private fun loadSingleChatUpgradeList() {
        NetworkManager.getSingleChatJoinUserList(chatId, object : NetworkManager.Callback<List<InvitableFriend>> {
            override fun onSuccess(data: List<InvitableFriend>) {
                runOnUiThread(GroupMemberListTaskRunnable(this@GroupMemberSelectActivity, data, 2))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupMemberNameTaskRunnable(this@GroupMemberSelectActivity, error, 3))
            }
        })
    }

    fun showFriendList(data: List<Friend>) {
        val friends = data
        contactList.clear()
        // Removes the excluded user, for example the other party of a chat, before the list is
        // built.
        val sourceFriends = if (excludeUserId > 0) {
            friends.filter { it.id != excludeUserId }
        } else {
            friends
        }
        val mapped = sourceFriends.map { f ->
            val name = (f.remark ?: "").ifEmpty { f.name ?: "" }
            val pinyin = PinyinUtils.getPinyin(name)
            val letter = PinyinUtils.getFirstLetter(pinyin)
            SelectableContactItem(
                id = f.id,
                name = name,
                phone = f.phone ?: "",
                avatarUrl = f.avatar_url,
                letter = letter,
                pinyin = pinyin
            )
        }.sortedBy { it.pinyin }

        var lastLetter = ""
        mapped.forEach { item ->
            if (item.letter != lastLetter) {
                contactList.add(item.copy(isHeader = true))
                lastLetter = item.letter
            }
            contactList.add(item)
        }

        allContactItems.clear()
        allContactItems.addAll(contactList)
        adapter.notifyDataSetChanged()
    }

    fun showAdminMembers(data: List<GroupMember>) {
        val members = data
        contactList.clear()
        // Only members with role 2 or 3 are listed. Role 2 is flagged isOwner, so handleItemClick
        // refuses to toggle it.
        val mapped = members.filter { it.role == 2 || it.role == 3 }.map { m ->
            val name = m.remark.ifEmpty { m.name }
            val pinyin = PinyinUtils.getPinyin(name)
            val letter = PinyinUtils.getFirstLetter(pinyin)
            val isOwner = m.role == 2
            SelectableContactItem(
                id = m.uid,
                name = name,
                phone = "",
                avatarUrl = m.avatar_url,
                letter = letter,
                pinyin = pinyin,
                isOwner = isOwner
            )
        }.sortedBy { it.pinyin }

        var lastLetter = ""
        mapped.forEach { item ->
            if (item.letter != lastLetter) {
                contactList.add(item.copy(isHeader = true))
                lastLetter = item.letter
            }
            contactList.add(item)
        }

        allContactItems.clear()
        allContactItems.addAll(contactList)
        adapter.notifyDataSetChanged()
    }

    fun showSingleChatUpgradeList(data: List<InvitableFriend>) {
        val list = data
        contactList.clear()
        val mapped = list.map { f ->
            val name = f.remark.ifEmpty { f.name }
            val pinyin = PinyinUtils.getPinyin(name)
            val letter = PinyinUtils.getFirstLetter(pinyin)
            SelectableContactItem(
                id = f.id,
                name = name,
                phone = "",
                avatarUrl = f.avatar_url,
                letter = letter,
                pinyin = pinyin,
                joinedGroup = f.join_group == 1
            )
        }.sortedBy { it.pinyin }

        var lastLetter = ""
        mapped.forEach { item ->
            if (item.letter != lastLetter) {
                contactList.add(item.copy(isHeader = true))
                lastLetter = item.letter
            }
            contactList.add(item)
        }

        allContactItems.clear()
        allContactItems.addAll(contactList)
        adapter.notifyDataSetChanged()
    }

    fun showLoadError(error: String) {
        ToastUtils.showText(this, "加载失败: $error")
    }

    fun handleItemClick(item: SelectableContactItem) {
        // Rows already marked as joined can never be selected; only admin mode explains this with
        // a toast.
        if (item.joinedGroup) {
            if (mode == MODE_SELECT_ADMIN) {
                ToastUtils.showText(this, "该成员已是管理员")
            }
            return
        }

        // 群主不能被取消选择
        if (item.isOwner) {
            ToastUtils.showText(this, "群主默认为管理员，无法取消")
            return
        }

        // 正常的多选逻辑
        if (selectedUserIds.contains(item.id)) {
            AppLogger.d("A1a1", "SelectContactsActivity - Removing user: id=${item.id}, name=${item.name}")
            selectedUserIds.remove(item.id)
        } else {
            AppLogger.d("A1a1", "SelectContactsActivity - Adding user: id=${item.id}, name=${item.name}")
            selectedUserIds.add(item.id)
        }
        // The whole list is redrawn, and the counter and enabled state of the complete button are
        // updated.
        adapter.notifyDataSetChanged()
        updateCompleteButton()
    }

    fun filterContacts(query: String) {
        // Surrounding spaces are ignored, and a query that is only spaces counts as empty.
        val keyword = query.trim()
        if (keyword.isEmpty()) {
            // The side bar only works with header rows, so it is shown only for the full,
            // unfiltered list.
            sideBarView.visibility = View.VISIBLE

            contactList.clear()
            contactList.addAll(allContactItems)
        } else {
            sideBarView.visibility = View.GONE
            // Headers are dropped from search results. Matching is a case-sensitive substring test
            // on name, phone or pinyin, so a row matches if any one of them contains the keyword.
            val filtered = allContactItems.filter {
                !it.isHeader && (it.name.contains(keyword) ||
                        it.phone.contains(keyword) ||
                        it.pinyin.contains(keyword))
            }
            contactList.clear()
            contactList.addAll(filtered)
        }
        adapter.notifyDataSetChanged()
    }

    private fun updateCompleteButton() {
        val count = selectedUserIds.size
        tvComplete.text = "完成($count)"
        // With nothing selected the button is disabled and drawn at half opacity; one or more
        // selections enable it at full opacity.
        tvComplete.isEnabled = count > 0
        tvComplete.alpha = if (count > 0) 1.0f else 0.5f
    }
}
