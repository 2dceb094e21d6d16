/*
 * Shows the user's group chats. The group list is fetched from NetworkManager, then each group's
 * member list is fetched separately to fill in its avatar URLs. Both network callbacks hand their
 * results to the UI thread through runOnUiThread. There, groupList, which the adapter also
 * displays, is rebuilt or has single rows replaced and the adapter is notified. initView must run
 * before loading starts, because the callbacks use the lateinit adapter.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupChatInfo
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class GroupListActivity : BaseActivity() {

    companion object

    private lateinit var rvGroupList: RecyclerView
    private lateinit var adapter: GroupAdapter

    /**
     * This same list instance is passed to GroupAdapter, so every change here must be followed by
     * an adapter notify call.
     */
    private val groupList = mutableListOf<GroupItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)

        // Runs before loadGroupList so that rvGroupList and adapter are initialised before any
        // result can reach them.
        initView()
        loadGroupList()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "群聊"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        rvGroupList = findViewById(R.id.rv_group_list)
        rvGroupList.layoutManager = LinearLayoutManager(this)

        adapter = GroupAdapter(groupList, DispatchLambda(11, this))
        rvGroupList.adapter = adapter
    }

    /**
     * Load avatars for a group and store them in its GroupItem
     */
    private fun loadGroupAvatars(chatId: Int, position: Int) {
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onError(error: String) {
                AppLogger.e("A1a1", "GroupListActivity: Failed to load avatars for chatId=$chatId: $error")
            }

            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(ChatMessageRunnable(data, chatId, position, this@GroupListActivity))
            }
        })
    }

    /** UI-thread part of loadGroupAvatars (ChatMessageRunnable mode 1). */
    fun applyGroupAvatars(data: List<GroupMember>, chatId: Int, position: Int) {
        // At most nine non-empty avatar URLs per group
        val avatarUrls = data.take(9).mapNotNull { member ->
            member.avatar_url?.takeIf { it.isNotEmpty() }
        }
        // Only the first nine members are checked, so nine members with two blank URLs log 7, and
        // the tenth member is never used.
        AppLogger.d("A1a1", "GroupListActivity: Loaded ${avatarUrls.size} avatars for chatId=$chatId")
        // Drops a response whose row index is no longer in the list; for example, position 5 is
        // ignored when only three groups remain.
        if (position < groupList.size) {
            val item = groupList[position]
            // Builds a new GroupItem that copies the other fields, and only avatarUrls changes.
            groupList[position] = GroupItem(item.chatId, item.groupName, avatarUrls, item.memberCount)
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Load group list from backend
     */
    private fun loadGroupList() {
        AppLogger.d("A1a1", "GroupListActivity: Loading group list")
        NetworkManager.getGroupList(object : NetworkManager.Callback<List<GroupChatInfo>> {
            override fun onError(error: String) {
                AppLogger.e("A1a1", "GroupListActivity: Failed to load group list: $error")
                runOnUiThread(UiCallbackRunnable(5, this@GroupListActivity, error))
            }

            override fun onSuccess(data: List<GroupChatInfo>) {
                AppLogger.d("A1a1", "GroupListActivity: Group list loaded, total=${data.size}")
                runOnUiThread(UiCallbackRunnable(4, this@GroupListActivity, data))
            }
        })
    }


    fun onGroupsLoaded(data: List<GroupChatInfo>) {
        // Replaces the previous contents, so calling this again does not leave duplicate rows.
        groupList.clear()
        data.forEachIndexed { index, info ->
            AppLogger.d(
                "A1a1",
                "GroupListActivity: Group: chatId=${info.chat_id}, name=${info.name}, num=${info.num}"
            )
            // A group with an empty name is shown with the default title instead.
            val name = info.name.ifEmpty { "群聊" }
            // Each row starts with no avatars; applyGroupAvatars fills them in later.
            groupList.add(GroupItem(info.chat_id, name, emptyList<String>(), info.num))
            // Starts one member request per group and passes the row index, which the response
            // later uses to find its row.
            loadGroupAvatars(info.chat_id, index)
        }
        adapter.notifyDataSetChanged()
        AppLogger.d("A1a1", "GroupListActivity: Group list updated, count=${groupList.size}")
    }

    fun showMessage(error: String) {
        // The error text from NetworkManager is shown after a fixed prefix.
        ToastUtils.showText(this, "加载群聊列表失败: $error")
    }
}
