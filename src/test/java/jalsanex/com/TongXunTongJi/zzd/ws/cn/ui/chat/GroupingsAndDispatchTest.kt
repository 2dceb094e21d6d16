package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GroupingsAndDispatchTest {
    private val d = AppDriver()

    @After fun tearDown() = d.close()

    /** [owner] makes a group with [others]; returns its chat id. */
    private fun group(owner: TestServer.Account, vararg others: TestServer.Account): Int =
        TestServer.call("/api/group/member/add_user", owner.token, "user_ids" to others.joinToString(",") { it.id.toString() })
            .asJsonObject.get("chat_id").asInt

    private fun rows(name: String): RecyclerView = d.view<RecyclerView>(name)

    private fun clickRow(name: String, pos: Int) = d.apply {
        rows(name).findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); idle()
    }

    @Test fun groupListShowsMyGroupsWithAvatarsAndOpensTheChat() {
        val me = TestServer.register(); val a = TestServer.register(); val b = TestServer.register()
        val chatId = group(a, me, b)
        d.login(me).click("tabContacts").click("rowGroupList").waitFor(GroupListActivity::class.java)
        d.waitUntil(what = "group avatars") { (rows("rv_group_list").adapter as GroupAdapter).items.single().avatarUrls.size == 3 }
        val item = (rows("rv_group_list").adapter as GroupAdapter).items.single()
        assertEquals(chatId to 3, item.chatId to item.memberCount)
        clickRow("rv_group_list", 0).waitFor(GroupChatActivity::class.java)
        assertEquals(chatId, d.activity.intent.getIntExtra("chat_id", 0))
    }
}
