/*
 * Lets the user pick members of one group chat and remove them in a single request. onCreate reads
 * the chat id, then initView builds the buttons and the adapter before loadMembers asks
 * NetworkManager for the member list. The adapter shares the `members` list and reads
 * `selectedMemberIds` through a lambda, so both are changed in place and never reassigned. Each
 * tap changes the selected set and refreshes the complete button. Network results are moved to the
 * main thread with runOnUiThread before any view is touched. On a successful removal, the removed
 * ids are recorded, RESULT_OK is set and the screen closes.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.InsetUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class RemoveGroupMemberActivity : BaseActivity() {
    
    private lateinit var tvCancel: TextView
    private lateinit var tvComplete: TextView
    private lateinit var rvMembers: RecyclerView
    private lateinit var adapter: RemoveMemberAdapter
    
    /**
     * Stays 0 when the launching intent has no chat_id extra, and that 0 is still sent in both
     * requests.
     */
    private var chatId: Int = 0
    /**
     * The same instance is given to the adapter, so onMembersLoaded clears and refills it rather
     * than replacing it.
     */
    private val members = mutableListOf<RemovableMemberItem>()
    /**
     * User ids of the checked rows. Because it is a set, toggling an id twice unchecks it.
     */
    @JvmField val selectedMemberIds = mutableSetOf<Int>()
    
    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_group_member)
        
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        AppLogger.d("A1a1", "RemoveGroupMemberActivity: chatId=$chatId")
        
        initView()
        // initView must run first: it creates the lateinit adapter and complete button that the
        // load result and the selection code use.
        loadMembers()
    }
    
    @SuppressLint("SetTextI18n")
    private fun initView() {
        InsetUtils.applyStatusBarTopInset(findViewById(R.id.topBar))
        findViewById<TextView>(R.id.tvTitle).text = "移出成员"
        tvCancel = findViewById(R.id.tvCancel)
        tvComplete = findViewById(R.id.tvComplete)
        tvCancel.setOnClickListener { finish() }
        tvComplete.setOnClickListener { removeSelectedMembers() }
        rvMembers = findViewById(R.id.rvMembers)
        rvMembers.layoutManager = LinearLayoutManager(this)
        // The first lambda toggles an id on tap. The second lets the adapter ask whether an id is
        // currently checked when it draws a row.
        adapter = RemoveMemberAdapter(
            this,
            members,
            { userId -> toggleMemberSelection(userId) },
            { userId -> selectedMemberIds.contains(userId) }
        )
        
        rvMembers.adapter = adapter
        
        // The set is empty here, so the button starts disabled at alpha 0.5.
        updateCompleteButton()
    }
    
    private fun loadMembers() {
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(UiCallbackRunnable(17, this@RemoveGroupMemberActivity, data))
            }
            
            override fun onError(error: String) {
                runOnUiThread(RemoveGroupMemberTask(this@RemoveGroupMemberActivity, error, 0))
            }
        })
    }

    fun onLoadMembersError(error: String) {
        ToastUtils.showText(this, "加载成员失败: $error")
        // A failed load closes the screen instead of showing an empty list.
        finish()
    }
    
    @SuppressLint("SetTextI18n")
    fun removeSelectedMembers() {
        // Keeps an empty uid string from being sent.
        if (selectedMemberIds.isEmpty()) return
        
        // toList copies the ids, so checkboxes toggled while the request is running do not change
        // what is recorded as removed.
        val removedIds = selectedMemberIds.toList()
        // For example, selected ids 5 and 12 become "5,12".
        val uids = removedIds.joinToString(",")
        AppLogger.d("A1a1", "RemoveGroupMemberActivity: Removing members: $uids")
        
        ToastUtils.showText(this@RemoveGroupMemberActivity, "正在移除成员...")
        NetworkManager.groupRemoveUser(chatId, uids, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                AppLogger.d("A1a1", "RemoveGroupMemberActivity: Remove members success")
                // This runs on the callback's thread before switching to the UI thread. It stores
                // the ids that were sent in the request.
                ChatStateStore.markRemovedMembers(this@RemoveGroupMemberActivity, chatId, removedIds)
                runOnUiThread {
                    ToastUtils.showSuccess(this@RemoveGroupMemberActivity, "移除成员成功")
                    // RESULT_OK tells the launching screen that members were removed.
                    setResult(RESULT_OK)
                    finish()
                }
            }
            
            override fun onError(error: String) {
                AppLogger.e("A1a1", "RemoveGroupMemberActivity: Remove members failed: $error")
                // On failure the screen and its selection stay as they were, so the user can tap
                // complete again.
                runOnUiThread(RemoveGroupMemberTask(this@RemoveGroupMemberActivity, error, 1))
            }
        })
    }

    fun onRemoveMembersError(error: String) {
        ToastUtils.showText(this, "移除失败: $error")
    }
    
    internal fun toggleMemberSelection(userId: Int) {
        if (selectedMemberIds.contains(userId)) {
            selectedMemberIds.remove(userId)
        } else {
            selectedMemberIds.add(userId)
        }
        updateCompleteButton()
        AppLogger.d("A1a1", "RemoveGroupMemberActivity: Selected members: $selectedMemberIds")
    }
    
    fun updateCompleteButton() {
        // The button is enabled and fully opaque only when at least one id is selected, and half
        // transparent otherwise.
        tvComplete.isEnabled = selectedMemberIds.isNotEmpty()
        tvComplete.alpha = if (selectedMemberIds.isNotEmpty()) 1.0f else 0.5f
    }

    fun onMembersLoaded(data: List<GroupMember>) {
        // Clearing first means a repeated load replaces the rows instead of adding them a second
        // time.
        members.clear()
        // CRITICAL: Load all members EXCEPT the owner (role=1) and current user
        // 群成员命名规则：
        // - remark（群昵称）: 如果存在，优先用于显示
        // - name（用户名）: 如果没有 remark，显示用户名
        AppLogger.d("A1a1", "RemoveGroupMemberActivity: Total members from API: ${data.size}")
        data.forEach { member ->
            val displayName = if (member.remark.isNotEmpty()) member.remark else member.name
            val nameType = if (member.remark.isNotEmpty()) "群昵称(remark)" else "用户名(name)"
            AppLogger.d("A1a1", "  Member: id=${member.id}, name=${member.name}, remark='${member.remark}', displayName='$displayName' (来源:$nameType), role=${member.role}")
            // Members with role 1 and the signed-in user never become rows, so they can't be
            // selected. For example, 10 members where the owner is someone else give 8 rows, and 9
            // if the current user is the owner.
            if (member.role != 1 && // Exclude owner (role=1)
                member.id != UserManager.userId // Exclude current user
            ) {
                members.add(
                    RemovableMemberItem(
                        userId = member.id,
                        name = displayName, // 显示名称：优先 remark（群昵称），否则 name（用户名）
                        remark = member.remark, // 保存原始 remark 用于判断
                        avatarUrl = member.avatar_url
                    )
                )
                AppLogger.d("A1a1", "    ✓ Added to removable list: userId=${member.id}, displayName='$displayName'")
            } else {
                AppLogger.d("A1a1", "    ✗ Excluded: id=${member.id}, reason=${if (member.role == 1) "群主" else "自己"}")
            }
        }
        // The whole list was rebuilt, so every row is redrawn.
        adapter.notifyDataSetChanged()
        AppLogger.d("A1a1", "RemoveGroupMemberActivity: Loaded ${members.size} removable members")
    }
}
