/*
 * Checks the main screen's three tabs and its unread and friend-request badges against TestServer.
 * shown asks the current activity's fragment manager for the one visible fragment and compares its
 * exact class. The badge test logs in one account while a second account sends messages and a
 * friend request through the server API, then polls the badge texts.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main

import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactsFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MineFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    private val d = AppDriver()

    @After fun tearDown() = d.close()

    /**
     * single throws if zero or several fragments are visible; javaClass equality means a subclass
     * would not count as shown.
     */
    private fun shown(cls: Class<*>) =
        (d.activity as FragmentActivity).supportFragmentManager.fragments.single { it.isVisible }.javaClass == cls

    @Test fun theThreeTabsOpen() {
        // After login the chat tab must be the one visible.
        d.login(TestServer.register())
        assertTrue(shown(ChatFragment::class.java))
        d.click("tabContacts")
        assertTrue(shown(ContactsFragment::class.java))
        d.click("tabMine")
        assertTrue(shown(MineFragment::class.java))
        d.click("tabChat")
        assertTrue(shown(ChatFragment::class.java))
    }

    @Test fun badgesCountUnreadMessagesAndFriendRequests() {
        val me = TestServer.register()
        val other = TestServer.register()
        // The second account opens a chat with the logged-in one; its chat_id is reused for both
        // sends.
        val chatId = TestServer.call("/api/talk/create", other.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        TestServer.call("/api/talk/send", other.token, "chat_id" to chatId, "content" to "hello", "msg_type" to 1)
        // One message is sent before login and one after, so the unread badge is expected to read
        // 1 + 1 = 2.
        d.login(me).pause(300)
        TestServer.call("/api/friend/add", other.token, "uid" to me.id, "source" to 1, "remark" to "", "message" to "hi")
        TestServer.call("/api/talk/send", other.token, "chat_id" to chatId, "content" to "again", "msg_type" to 1)
        // The message and the friend request arrive over MessageService's WebSocket.
        d.waitUntil(what = "unread badge") { d.text("tvChatBadge") == "2" }
        d.waitUntil(what = "friend-request badge") { d.text("tvContactsBadge") == "1" }
    }
}
