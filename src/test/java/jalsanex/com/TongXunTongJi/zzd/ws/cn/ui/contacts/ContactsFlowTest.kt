/*
 * Drives the contacts tab and its friend screens end to end against the in-process test server.
 * The tests cover the letter-grouped list with its side bar and pinyin search, adding friends by
 * phone and by QR scan, handling new friend requests, and editing, blocking and deleting a friend,
 * as well as creating a group. Setup is done through TestServer.call. Results are checked on
 * screen, through API calls, directly in the server's Store (read under its lock), and in the
 * app's Room databases through db(), which keeps queries off the main thread. Activity results
 * between screens are passed back by hand with deliverResult, or with callOnActivityResult for the
 * scanner.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.qrcode.QRCodeReader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickInPopup
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickRow
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.AppDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.deliverResult
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.NewFriendsActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupGroupingListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupJoinInviteActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SingleChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.Store

@RunWith(AndroidJUnit4::class)
class ContactsFlowTest {
    private val d = AppDriver()
    /**
     * A direct view of the test server's data. Every read below synchronizes on it, so a read does
     * not overlap the server's own changes.
     */
    private val store: Store get() = TestServer.server.store

    @After fun tearDown() = d.close()

    /**
     * ContactsFragment lives inside the activity on top, so this works only while that activity
     * (the main screen) is showing. first() throws if the fragment is absent.
     */
    private fun contacts(): View = (d.activity as FragmentActivity).supportFragmentManager.fragments.first { it is ContactsFragment }.requireView()
    private fun <T : View> inContacts(name: String): T = contacts().findViewById(d.id(name))
    private fun list(name: String): RecyclerView = d.view(name)

    private fun openContacts(me: TestServer.Account) = d.login(me).click("tabContacts")

    /**
     * Sends a request from [from] to [to], then finds its id in [to]'s request list by the
     * sender's uid. first() throws if the request did not arrive.
     */
    private fun request(from: TestServer.Account, to: TestServer.Account, remark: String = "", message: String = "hi"): Int {
        TestServer.call("/api/friend/add", from.token, "uid" to to.id, "source" to 1, "remark" to remark, "message" to message)
        return TestServer.call("/api/friend/requests", to.token).asJsonArray.first { it.asJsonObject["uid"].asInt == from.id }.asJsonObject["id"].asInt
    }

    /**
     * Creates a new account that accepts a request from [me]. The remark that [me] gives here is
     * the text the contacts tests later find on screen for that friend.
     */
    private fun befriend(me: TestServer.Account, remark: String): TestServer.Account =
        TestServer.register().also { TestServer.call("/api/friend/viaRequest", it.token, "id" to request(me, it, remark)) }

    /**
     * True only when the latest dialog is showing and holds the named view. Without a dialog the
     * result is false rather than null.
     */
    private fun dialogShows(name: String) = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(d.id(name)) != null } == true

    /** Room refuses queries on the main thread. */
    private fun <T> db(query: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(query).get()

    /**
     * Checks one direction of the relation only, which is why the accept check tests both orders.
     */
    private fun isFriend(a: TestServer.Account, b: TestServer.Account) = synchronized(store) { store.rel(a.id, b.id) != null }

    /** What the camera would read from a QR image (an http URL or a data: URI). */
    private fun qrText(src: String): String {
        // A data: URI is decoded from the Base64 after its comma. Anything else is fetched over
        // HTTP with OkHttp.
        val bytes = if (src.startsWith("data:")) java.util.Base64.getDecoder().decode(src.substringAfter(','))
        else okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(src).build()).execute().use { it.body!!.bytes() }
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // The bitmap's ARGB pixels are binarized and read by ZXing's QR reader. decode throws if
        // no code is found.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    /** The scanner's result, handed to AddFriendActivity as CustomCaptureActivity returns it. */
    private fun scan(text: String) {
        // The extras carry the result and format that IntentIntegrator reads, and
        // IntentIntegrator.REQUEST_CODE routes the result to its handler.
        val result = Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
        shadowOf(d.activity).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result)
        d.idle()
    }

    @Test fun contactsTabGroupsFriendsByLetterWithSideBarSearchAndRows() {
        val me = TestServer.register()
        // Twelve friends named by remark, mixing Latin names with Chinese ones that sort under
        // their pinyin initials.
        val names = listOf("Anna", "Bob", "Carl", "Dave", "Eve", "Fay", "Gus", "Hal", "Ivy", "李四", "张三", "Zed")
        names.forEach { befriend(me, it) }
        // A request from a fresh account who is not a friend. It does not enter the friend list,
        // but it accounts for the "+1" badge.
        TestServer.call("/api/friend/add", TestServer.register().token, "uid" to me.id, "source" to 1, "remark" to "", "message" to "hi")
        openContacts(me)
        val rv = inContacts<RecyclerView>("recyclerViewContacts")
        d.waitUntil(what = "friend list") { rv.adapter!!.itemCount == names.size }
        d.waitUntil(what = "friends database") { db { AppDatabase.getDatabase(d.app).friendDao().getAllFriends().size } == names.size }
        d.waitUntil(what = "new-friends badge") { inContacts<android.widget.TextView>("tvNewFriendsBadge").text == "+1" }
        // The side bar jumps to the first friend under the letter (李四 under L, 张三 and Zed under Z).
        val bar = inContacts<SideBarView>("sideBarView")
        // The eleven letters that the side bar should show for these names, in order.
        val letters = listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "L", "Z")
        // Each letter's slot is the bar's height divided by 11, capped at 16 dp, and the letters
        // are centred vertically. For a 1100 px bar at density 2, the slot is min(100, 32) = 32,
        // the top offset is (1100 − 352) / 2 = 374, and Z at index 10 gives y = 374 + 32 × 10.5 =
        // 710.
        val item = minOf(bar.height.toFloat() / letters.size, 16 * bar.resources.displayMetrics.density)
        val y = (bar.height - item * letters.size) / 2 + item * (letters.indexOf("Z") + 0.5f)
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, y, 0))
        d.idle()
        // The list has no header rows (its count equals the number of names). Sorted, the entries
        // run from Anna at 0 through Ivy at 8, with 李四 at 9 and 张三 at 10, the first entry under Z.
        assertEquals(10, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // Search by pinyin.
        inContacts<android.widget.EditText>("etSearch").setText("zhang")
        d.idle()
        assertEquals(1, rv.adapter!!.itemCount)
        inContacts<View>("rowGroupList").performClick(); d.waitFor(GroupListActivity::class.java).back()
        inContacts<View>("rowGroupGrouping").performClick(); d.waitFor(GroupGroupingListActivity::class.java).back()
        inContacts<View>("rowNewFriends").performClick(); d.waitFor(NewFriendsActivity::class.java)
    }

    @Test fun addFriendByPhoneSendsARequestTheOtherUserReceives() {
        val me = TestServer.register()
        val other = TestServer.register()
        openContacts(me)
        inContacts<View>("btnMore").performClick(); d.idle()
        // The add-friend entry lives in a popup opened by btnMore, so it is clicked through
        // clickInPopup.
        d.clickInPopup("tvMenuAddFriend").waitFor(AddFriendActivity::class.java)
        d.type("et_search", other.phone).click("btn_search")
        d.waitUntil(what = "search result") { d.view<View>("ll_search_result").isShown }
        d.click("ll_search_result").waitFor(AddFriendInfoActivity::class.java)
        d.click("btn_action").waitFor(SendFriendRequestActivity::class.java)
        // The text typed into etRemark is what the server stores as the request's message, as the
        // assertion below checks.
        d.type("etRemark", "你好，我是老同学").type("etReason", "老王")
        val send = d.activity
        d.click("btnSend").waitUntil(what = "sent") { send.isFinishing }
        assertEquals("添加好友申请成功", d.toast())
        // The other user has exactly one unread request from this send.
        assertEquals(1, TestServer.call("/api/friend/unreadRequestNum", other.token).asInt)
        val q = TestServer.call("/api/friend/requests", other.token).asJsonArray.single().asJsonObject
        assertEquals(me.id, q["uid"].asInt)
        assertEquals("你好，我是老同学", q["message"].asString)
        // The screens close in turn, back to the contacts tab.
        val info = d.activity
        // Each deliverResult passes the finished screen's result down. The info screen must close
        // in turn before the main screen is reached.
        d.deliverResult(send).waitUntil(what = "info closed") { info.isFinishing }
        d.deliverResult(info).waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity::class.java)
        // A request sent to this user arrives over the WebSocket and shows on the new-friends badge.
        TestServer.call("/api/friend/add", TestServer.register().token, "uid" to me.id, "source" to 1, "remark" to "", "message" to "hi")
        d.waitUntil(what = "new-friends badge") { inContacts<android.widget.TextView>("tvNewFriendsBadge").text == "+1" }
    }

    @Test fun myQrCodeSavesAndScansOpenUserGroupAndPcLogin() {
        val me = TestServer.register()
        val other = TestServer.register()
        TestServer.call("/api/user/updateName", me.token, "user_name" to "小明")
        // The rename was made on the server after registration, so the test waits until the app
        // has loaded "小明".
        openContacts(me).waitUntil(what = "own name loaded") { UserManager.name == "小明" }
        inContacts<View>("btnMore").performClick(); d.idle()
        d.clickInPopup("tvMenuAddFriend").waitFor(AddFriendActivity::class.java)
        assertEquals("小明", d.text("tv_user_name"))
        // The wait ends only when the QR image has been drawn as a bitmap, so there is something
        // to save.
        d.waitUntil(what = "my QR") { d.view<android.widget.ImageView>("iv_my_qr").drawable is android.graphics.drawable.BitmapDrawable }
        d.click("btn_save_qr")
        assertEquals("保存成功", d.toast())
        // A user's QR opens that user's page.
        scan(qrText(TestServer.call("/api/user/friendQrcode", other.token).asString))
        d.waitFor(AddFriendInfoActivity::class.java)
        d.back().waitFor(AddFriendActivity::class.java)
        // A group's QR opens the join page.
        val third = befriend(other, "")
        val chat = TestServer.call("/api/group/member/add_user", other.token, "user_ids" to third.id).asJsonObject
        val qr = TestServer.call("/api/group/member/qrcode", other.token, "chat_id" to chat["chat_id"].asInt).asJsonObject["qrcode"].asString
        scan(qrText(qr))
        d.waitFor(GroupJoinInviteActivity::class.java)
        d.back().waitFor(AddFriendActivity::class.java)
        // A PC-login QR: scanning it confirms the PC session on the server.
        scan(qrText(TestServer.call("/api/pc/login_scan", other.token).asJsonObject["qrcode"].asString))
        // The server's pcLogins map must now hold [me]'s id as a value for the scanned session.
        d.waitUntil(what = "pc login") { synchronized(store) { store.pcLogins.values.contains(me.id) } }
    }

    @Test fun newFriendsAcceptRefuseAndExpiry() {
        val me = TestServer.register()
        // Three fresh accounts, split by destructuring a list of three.
        val (a, b, old) = List(3) { TestServer.register() }
        request(a, me, message = "我是A")
        request(b, me, message = "我是B")
        val oldId = request(old, me)
        // Backdating the creation time makes this request old enough for the app to treat it as
        // expired.
        synchronized(store) { store.requests[oldId]!!.createdAt = "2020-01-01 00:00:00" }
        openContacts(me)
        inContacts<View>("rowNewFriends").performClick()
        d.waitFor(NewFriendsActivity::class.java)
        // Only A's and B's requests are listed. The expired one is left out.
        d.waitUntil(what = "requests") { list("rvNewFriends").adapter!!.itemCount == 2 }
        // Dropping the expired request hides it on the server for [me], which is recorded in
        // hiddenFor.
        d.waitUntil(what = "expired request dropped") { synchronized(store) { me.id in store.requests[oldId]!!.hiddenFor } }
        // Accept A: both are friends and a chat can start.
        d.clickRow(list("rvNewFriends"), "我是A").waitFor(FriendRequestDetailActivity::class.java)
        d.click("btnAccept").waitUntil(what = "accepted") { d.view<View>("btnSendMessage").isShown }
        assertTrue(isFriend(me, a) && isFriend(a, me))
        d.click("btnSendMessage").waitFor(SingleChatActivity::class.java)
        // Two backs leave the chat and the request detail screen.
        d.back().back().waitFor(NewFriendsActivity::class.java)
        // Refuse B.
        d.waitUntil(what = "B listed") { "我是B" in d.screenTexts() }
        d.clickRow(list("rvNewFriends"), "我是B").waitFor(FriendRequestDetailActivity::class.java)
        d.click("btnRefuse").waitUntil(what = "refused") { d.text("tvStatus") == "已拒绝" }
        // The refused request from B is stored with status 3.
        assertEquals(3, synchronized(store) { store.requests.values.single { it.from == b.id }.status })
        assertTrue(!isFriend(me, b))
    }

    @Test fun newFriendsMultiSelectDelete() {
        val me = TestServer.register()
        val (a, b) = List(2) { TestServer.register() }
        request(a, me, message = "我是A")
        request(b, me, message = "我是B")
        openContacts(me)
        inContacts<View>("rowNewFriends").performClick()
        d.waitFor(NewFriendsActivity::class.java).waitUntil(what = "requests") { list("rvNewFriends").adapter!!.itemCount == 2 }
        // The long press on A starts selection. After btnMore, the title counts two selected.
        d.clickRow(list("rvNewFriends"), "我是A", long = true).click("btnMore")
        assertEquals("已选择 2", d.text("tvTitle"))
        d.click("tvBatchDelete").clickInDialog("btn_confirm")
        d.waitUntil(what = "deleted") { list("rvNewFriends").adapter!!.itemCount == 0 }
        // The batch delete also removes the requests on the server, not only from the list.
        assertEquals(0, TestServer.call("/api/friend/requests", me.token).asJsonArray.size())
    }

    @Test fun friendProfileRemarkBlockAndDelete() {
        val me = TestServer.register()
        val friend = befriend(me, "")
        val chatId = TestServer.call("/api/talk/create", friend.token, "receiver_id" to me.id).asJsonObject["chat_id"].asInt
        TestServer.call("/api/talk/send", friend.token, "chat_id" to chatId, "content" to "hello", "msg_type" to 1)
        openContacts(me)
        inContacts<View>("btnMore").performClick(); d.idle()
        d.clickInPopup("tvMenuAddFriend").waitFor(AddFriendActivity::class.java)
        d.type("et_search", friend.phone).click("btn_search")
        d.waitUntil(what = "search result") { d.view<View>("ll_search_result").isShown }
        d.click("ll_search_result").waitFor(FriendRequestDetailActivity::class.java)
        d.waitUntil(what = "friend details") { d.view<View>("btnSendMessage").isShown }
        d.click("btnSendMessage").waitFor(SingleChatActivity::class.java)
        val messages = DatabaseManager.getDatabase(d.app).messageDao()
        // Waits until the opened chat's messages are in the local database, mapped to the friend's
        // chat id, so the purge after deletion can be checked.
        d.waitUntil(what = "messages stored") { db { messages.getChatIdByUserId(friend.id) } == chatId }
        d.back().waitFor(FriendRequestDetailActivity::class.java)
        // Remark and description.
        d.click("ivMore").waitFor(FriendProfileActivity::class.java)
        d.click("llRemarkAndDescription").waitFor(FriendProfileEditActivity::class.java)
        // etName takes the remark and etPhone takes the description, as the assertions below show.
        d.type("etName", "老同学").type("etPhone", "大学室友")
        val edit = d.activity
        d.click("btnAdd").waitUntil(what = "saved") { edit.isFinishing }
        // The edit screen's result is passed back so the profile shows the new values.
        d.deliverResult(edit)
        assertEquals("老同学", d.text("tvRemarkName"))
        assertEquals("大学室友", d.text("tvDescription"))
        assertEquals("老同学", synchronized(store) { store.rel(me.id, friend.id)!!.remark })
        d.back().waitFor(FriendRequestDetailActivity::class.java)
        // Block: the friend is then in the blacklist.
        d.view<androidx.appcompat.widget.SwitchCompat>("switchBlock").isChecked = true
        d.waitUntil(what = "blocked") { TestServer.call("/api/friend/block_list", me.token).asJsonObject["total"].asInt == 1 }
        // Delete: gone from the friend list, local messages purged.
        d.click("ivMore").waitFor(FriendProfileActivity::class.java)
        // The delete first opens a sheet, and the wait ensures its btn_action button is showing
        // before it is clicked.
        d.click("btnDeleteContact").waitUntil(what = "delete sheet") { dialogShows("btn_action") }.clickInDialog("btn_action")
        // After the delete, the friend relation is gone on the server and the local lookup of the
        // friend's chat finds nothing.
        d.waitUntil(what = "deleted") { !isFriend(me, friend) && db { messages.getChatIdByUserId(friend.id) } == null }
        assertEquals(0, TestServer.call("/api/friend/list", me.token).asJsonArray.size())
    }

    @Test fun editFriendDescribeSavesOnTheServer() {
        val me = TestServer.register()
        val friend = befriend(me, "")
        // Opens the describe screen directly, with the friend's id as the "user_id" extra.
        d.login(me).launch(EditFriendDescribeActivity::class.java, Intent().putExtra("user_id", friend.id))
        d.type("etDescribe", "同寝室").click("tvTitleAction")
        d.waitUntil(what = "describe saved") { synchronized(store) { store.rel(me.id, friend.id)!!.describe } == "同寝室" }
    }

    @Test fun createGroupFromContacts() {
        val me = TestServer.register()
        // Three friends whose remarks give the names to search for and pick.
        befriend(me, "张三"); befriend(me, "李四"); befriend(me, "Zed")
        openContacts(me)
        inContacts<View>("btnMore").performClick(); d.idle()
        d.clickInPopup("tvMenuCreateGroup").waitFor(GroupMemberSelectActivity::class.java)
        val rv = list("rv_select_contacts")
        d.waitUntil(what = "friends") { "张三" in d.screenTexts(rv) }
        d.type("et_select_contacts_search", "li")
        // One-character texts are dropped, so only full names are compared. "li" must match only
        // 李四 by pinyin.
        assertEquals(listOf("李四"), d.screenTexts(rv).filter { it.length > 1 })
        // Clearing the search brings 张三 back into the list so it can be picked.
        d.clickRow(rv, "李四").type("et_select_contacts_search", "")
        d.clickRow(rv, "张三")
        val select = d.activity
        // The selection screen's result is passed back to start the group chat.
        d.click("tv_select_contacts_complete").deliverResult(select)
        d.waitFor(GroupChatActivity::class.java)
        // The server must hold exactly one group chat (type 2) with [me], whose three members are
        // me and the two picked friends.
        assertEquals(3, synchronized(store) { store.chats.values.single { it.type == 2 && me.id in it.members }.members.size })
    }
}
