/*
 * Tests the chat list and the single and group chat rooms end to end. The other users act through
 * TestServer's API, while the logged-in user works the real screens. The helpers find views by
 * their visible text in the window's view tree and click the nearest clickable or long-clickable
 * ancestor. popup() reaches menus shown in their own window. pick, forwardTo and leaveRoom deliver
 * activity results and lifecycle steps by hand, since the test does not get them otherwise. Checks
 * compare the room's items with the server's message lists, polled with waitUntil.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer.Account
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** The chat list and the single and group chat rooms, through the real screens. */
@RunWith(AndroidJUnit4::class)
class ChatFlowTest {
    /**
     * JUnit builds a new instance per test, so each test has its own driver.
     */
    private val d = AppDriver()

    @After fun tearDown() = d.close()

    // ---- the other users, through the server's API ----
    private fun name(a: Account) = "用户" + a.phone.takeLast(4)
    private fun befriend(a: Account, b: Account) {
        TestServer.call("/api/friend/add", a.token, "uid" to b.id, "source" to 1, "remark" to "", "message" to "hi")
        val id = TestServer.call("/api/friend/requests", b.token).asJsonArray.first { it.asJsonObject.get("status").asInt == 1 }.asJsonObject.get("id").asInt
        TestServer.call("/api/friend/viaRequest", b.token, "id" to id)
    }
    /**
     * One receiver gives a single chat, several give a group, as in the group test below. Returns
     * its chat id.
     */
    private fun chat(a: Account, vararg with: Account) =
        TestServer.call("/api/talk/create", a.token, "receiver_id" to with.joinToString(",") { it.id.toString() }).asJsonObject.get("chat_id").asInt
    /**
     * Sends a text (msg_type 1) and returns the new message id.
     */
    private fun send(a: Account, chatId: Int, text: String) =
        TestServer.call("/api/talk/send", a.token, "chat_id" to chatId, "content" to text, "msg_type" to 1).asJsonObject.get("id").asInt
    /**
     * The chat's messages as [a] sees them, so a deletion for one user can be checked on that
     * user's side only.
     */
    private fun messages(a: Account, chatId: Int): List<JsonObject> =
        TestServer.call("/api/talk/message/list", a.token, "chat_id" to chatId).asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
    /**
     * null when [a] has no session for the chat, as after deleting it from the list.
     */
    private fun session(a: Account, chatId: Int) =
        TestServer.call("/api/talk/list", a.token).asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("chat_id").asInt == chatId }

    // ---- the screen ----
    private val room get() = d.activity as ChatRoomActivity
    /**
     * Depth-first search for the first shown TextView whose whole text equals [text]. A ViewGroup
     * is never itself the match, only searched.
     */
    private fun find(text: String, root: View = d.activity.window.decorView): View? =
        if (root is ViewGroup) (0 until root.childCount).firstNotNullOfOrNull { find(text, root.getChildAt(it)) }
        else root.takeIf { it is TextView && it.isShown && it.text.toString() == text }
    /**
     * Fails with the screen's texts, which shows what was on screen instead.
     */
    private fun view(text: String) = find(text) ?: error("no \"$text\" on ${d.activity.javaClass.simpleName}: ${d.screenTexts()}")
    /**
     * Rows often take clicks on a container, not on the text itself. The search climbs from the
     * matched TextView to the nearest clickable ancestor, or to the top of the tree if none is
     * clickable.
     */
    private fun tap(text: String): AppDriver {
        var v = view(text)
        // The walk stops at the root, whose parent is not a View.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick(); d.idle()
        return d
    }
    /**
     * Returns the test itself, not the driver, so a call can chain into inPopup.
     */
    private fun longPress(text: String) = apply {
        var v = view(text)
        while (!v.isLongClickable && v.parent is View) v = v.parent as View
        v.performLongClick(); d.idle()
    }
    private fun shows(text: String) = d.waitUntil(what = "\"$text\"") { text in d.screenTexts() }
    /** The popup window shown last (long-press and "+" menus). */
    private fun popup(): View = android.view.WindowManagerGlobal.getInstance().let { it.getRootView(it.viewRootNames.last()) }
    /**
     * Clicks the item with [id] in the latest window root and idles so the menu action runs.
     */
    private fun inPopup(id: String) = d.apply { popup().findViewById<View>(d.id(id)).performClick(); idle() }
    /**
     * Waits for the title in the chat list before tapping it, since the list loads after login.
     */
    private fun openChat(me: Account, title: String) = d.login(me).also { shows(title); tap(title) }
    /** Hands the room a picked file as the system picker would, through its activity-result path. */
    private fun pick(plusItem: String, type: String, file: File) {
        // Media permissions granted first, so the album and video paths go straight to the picker.
        shadowOf(d.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        d.click("iv_plus").click(plusItem)
        // Must equal the intent the room started, in action, category and type, for the result to
        // reach that request.
        val request = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
        shadowOf(d.activity).receiveResult(request, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        d.idle()
    }
    /** Back out of the room; Android would pause it before the screen below resumes, then stop and destroy it: here the test does. */
    private fun leaveRoom(): AppDriver {
        // Kept before the back press, because room reads whatever activity is current.
        val left = room
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run {
            // Back, then pause and idle so the screen below can resume, then stop and destroy, as
            // the steps of a real back navigation.
            left.onBackPressedDispatcher.onBackPressed(); callActivityOnPause(left)
            d.idle(); callActivityOnStop(left); callActivityOnDestroy(left)
        }
        return d.waitFor(MainActivity::class.java)
    }
    /** The app is logged out, so that the other user can log in on it. */
    private fun logOut() = UserManager.logout()
    /** The message row (scrolled into view) of the first item matching [which]. */
    private fun row(which: (UiChatMessage) -> Boolean): View {
        // require fails when no item matches.
        val i = room.items.indexOfFirst(which).also { require(it >= 0) }
        // Scrolling first makes sure the row has a view holder, which the !! below needs.
        room.rvMessages.scrollToPosition(i); d.idle()
        return room.rvMessages.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun tapInDialog(text: String): AppDriver {
        // Searches only the latest dialog's window, so the same text elsewhere on screen is not
        // matched.
        find(text, org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        d.idle(); return d
    }
    /**
     * Falls back to the internal cache dir when there is no external one.
     */
    private fun file(name: String, bytes: ByteArray) = File(d.app.externalCacheDir ?: d.app.cacheDir, name).apply { writeBytes(bytes) }

    @Test fun chatListShowsSessionsAndItsMenus() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        befriend(me, b); befriend(me, c)
        val withB = chat(b, me); send(b, withB, "from b")
        val withC = chat(c, me); send(c, withC, "from c 1"); send(c, withC, "from c 2")
        // "2" is c's unread count, from its two messages.
        d.login(me); shows(name(b)); shows("from c 2"); shows("2")
        // Long-press menu: mark c read, pin b (moves first), mute c, then delete c.
        longPress(name(c)).inPopup("menuReadText")
        // The mark must reach the server (unread 0) and the toast must appear.
        d.waitUntil(what = "read") { session(me, withC)!!.get("unread_num").asInt == 0 && d.toast() == "已标记为已读" }
        longPress(name(b)).inPopup("menuPinText")
        d.waitUntil(what = "pinned") { session(me, withB)!!.get("is_top").asInt == 1 }
        // Back on the tab the list refreshes (the tab drops a refresh within 1 s of the last one).
        d.pause(1000).click("tabContacts").click("tabChat")
        // The pinned session b must come before c in the list's texts.
        d.waitUntil(what = "pinned first") { d.screenTexts().indexOf(name(b)) < d.screenTexts().indexOf(name(c)) }
        longPress(name(c)).inPopup("menuMuteText")
        d.waitUntil(what = "muted") { session(me, withC)!!.get("is_disturb").asInt == 1 }
        longPress(name(c)).inPopup("menuDeleteText")
        // Gone both from the server's session list and from the screen.
        d.waitUntil(what = "deleted") { session(me, withC) == null && name(c) !in d.screenTexts() }
        // "+" -> group chat: pick b and c, the group is created and opened.
        val main = d.activity
        d.click("btn_add"); inPopup("menuGroupChatText").waitFor(GroupMemberSelectActivity::class.java)
        val picker = d.activity
        shows(name(b)); tap(name(b)); tap(name(c)); d.click("tv_select_contacts_complete")
        // The picker's result is handed to the main screen by hand, which then creates and opens
        // the group.
        shadowOf(main).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        d.waitFor(GroupChatActivity::class.java)
        // b, c and me make 3.
        assertEquals(3, TestServer.call("/api/group/list", c.token).asJsonArray.single().asJsonObject.get("num").asInt)
    }

    @Test fun openingAChatShowsItsHistoryAndOlderPagesOnScrollingUp() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        val withB = chat(b, me)
        // 205 messages: one page of 200 plus 5 older ones.
        repeat(205) { send(b, withB, "old $it") }
        val group = chat(b, me, c); send(c, group, "hello group")
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java)
        // The first page holds the newest 200, ending with "old 204".
        d.waitUntil(what = "newest page") { room.items.size == 200 && room.items.last().content == "old 204" }
        // Scrolls far up to reach the top of the list, which loads the next older page.
        repeat(50) { room.rvMessages.scrollBy(0, -2000) }
        // 200 + 5 = 205 items, starting with "old 0".
        d.waitUntil(what = "older page") { room.items.size == 205 && room.items.first().content == "old 0" }
        leaveRoom()
        tap("hello group").waitFor(GroupChatActivity::class.java); shows("hello group")
    }

    @Test fun aSentTextReachesTheOtherUserAndPushesReachTheApp() {
        val me = TestServer.register(); val b = TestServer.register()
        val withB = chat(b, me); send(b, withB, "hi")
        // Without this permission no notification could be posted, and the later check would wait
        // in vain.
        shadowOf(d.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java)
        d.type("et_input", "hello b").click("btn_send")
        // sendState 0 with a server id above 0 is what the test takes as a send the server
        // confirmed.
        d.waitUntil(what = "sent") { room.items.last().let { it.content == "hello b" && it.sendState == 0 && it.id > 0 } }
        // Read from b's side, so the server stored it for the receiver.
        assertEquals("hello b", messages(b, withB).last().get("content").asString)
        // b answers: the open chat shows it over the WebSocket.
        send(b, withB, "reply 1"); shows("reply 1")
        // A pushed file with no base_name keeps its whole name.
        TestServer.call("/api/talk/send", b.token, "chat_id" to withB, "msg_type" to 2,
            "content" to """{"url":"${TestServer.server.baseUrl}/files/report.v2.pdf","name":"report.v2.pdf"}""")
        shows("report.v2.pdf")
        // With the chat closed, the chat list shows the next one (a session refresh right after the
        // last one is dropped, so some time passes first), ...
        leaveRoom().pause(300)
        send(b, withB, "reply 2"); shows("reply 2")
        // ... and the app posts a notification for it and counts it on the app badge.
        val notifications = shadowOf(d.app.getSystemService(android.app.NotificationManager::class.java))
        // "android.text" is the notification's main text extra.
        d.waitUntil(what = "notification") { notifications.allNotifications.any { "reply 2" in it.extras.getCharSequence("android.text").toString() } }
        d.waitUntil(what = "badge") { jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BadgeManager.currentBadgeCount == 1 }
    }

    @Test fun chatsTabBadgeCountsANewConversationAndDropsWhatWasRead() {
        val me = TestServer.register(); val b = TestServer.register()
        // Gives the freshly logged-in app time to settle before the first message arrives.
        d.login(me).pause(300)
        val withB = chat(b, me); send(b, withB, "first")
        // A new conversation with one message puts "1" on the chats tab.
        d.waitUntil(what = "badge of the first message") { d.text("tvChatBadge") == "1" }
        tap("first").waitFor(SingleChatActivity::class.java)
        d.waitUntil(what = "read") { session(me, withB)!!.get("unread_num").asInt == 0 }
        // The reader stays past the service's 200 ms refresh debounce before leaving.
        d.pause(300); leaveRoom().waitUntil(what = "badge gone") { !d.view<View>("tvChatBadge").isShown }
    }

    @Test fun imagesVideosAndFilesAreUploadedSentAndOpened() {
        val me = TestServer.register(); val b = TestServer.register()
        val withB = chat(b, me); send(b, withB, "hi")
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java)
        pick("tv_plus_album", "image/*", file("photo.png", ByteArray(64) { it.toByte() }))
        pick("tv_plus_video", "video/*", file("clip.mp4", ByteArray(128) { it.toByte() }))
        pick("tv_plus_file", "*/*", file("notes.txt", "meeting notes".toByteArray()))
        // All three files must show as sent and confirmed, with msg_type 2 and a server id.
        d.waitUntil(what = "shown as sent") { room.items.count { it.msgType == 2 && it.sendState == 0 && it.id > 0 } == 3 }
        assertEquals(3, messages(b, withB).count { it.get("msg_type").asInt == 2 })
        // The receiver: the image and the video open the media preview, the document the document preview or a download.
        logOut(); openChat(b, name(me)).waitFor(SingleChatActivity::class.java)
        d.waitUntil(what = "three files") { room.items.count { it.msgType == 2 } == 3 }
        for (ext in listOf(".png", ".mp4")) {
            // The image and video rows are found by their media path's extension, and the media
            // view is clicked.
            row { it.mediaPath.orEmpty().endsWith(ext) }.findViewById<View>(d.id("iv_media")).performClick()
            d.waitFor(MediaPreviewActivity::class.java); d.back()
        }
        // row() only scrolls the document into view; the tap opens a dialog with preview and
        // download.
        row { it.fileName.orEmpty().endsWith(".txt") }; tap("notes.txt"); tapInDialog("预览").waitFor(DocPreviewActivity::class.java)
        d.waitUntil(what = "document text") { d.screenTexts().any { "meeting notes" in it } }
        d.back(); tap("notes.txt"); tapInDialog("下载")
        // A download lands in the public Downloads folder under the file's name.
        val saved = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "notes.txt")
        d.waitUntil(what = "download") { saved.exists() && saved.readText() == "meeting notes" }
    }

    @Test fun voiceIsSentPlayedMarkedReadAndConvertedToText() {
        val me = TestServer.register(); val b = TestServer.register()
        val withB = chat(b, me); send(b, withB, "hi")
        // The history is in before recording (a history that arrives later replaces the list).
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java); shows("hi")
        // The microphone's recording, handed to the room's voice send path.
        room.sendVoiceMessage(file("voice.m4a", ByteArray(2048) { (it % 7).toByte() }), 3)
        // msg_type 8 marks a voice message.
        d.waitUntil(what = "voice sent") { room.items.last().let { it.msgType == 8 && it.id > 0 && it.sendState == 0 } }
        val voiceId = messages(b, withB).last { it.get("msg_type").asInt == 8 }.get("id").asInt
        // The receiver plays it (the speaker is a device: any file plays for 3 s), which marks it read.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        logOut(); openChat(b, name(me)).waitFor(SingleChatActivity::class.java)
        // voiceUnread 1 means not yet played.
        shows("0:03"); assertEquals(1, room.items.single { it.msgType == 8 }.voiceUnread)
        tap("0:03")
        // Playing sets it to 2 locally, then on the server.
        d.waitUntil(what = "voice read") { room.items.single { it.msgType == 8 }.voiceUnread == 2 }
        d.waitUntil(what = "read on the server") { messages(b, withB).single { it.get("id").asInt == voiceId }.get("voice_unread").asInt == 2 }
        // Voice to text from the long-press menu.
        longPress("0:03").inPopup("tv_action_voice_to_text")
        d.waitUntil(what = "voice text") { d.screenTexts().any { it.startsWith("语音消息：时长3秒") } }
    }

    @Test fun longPressCopiesDeletesAndRecalls() {
        val me = TestServer.register(); val b = TestServer.register()
        val withB = chat(b, me); send(b, withB, "from b"); send(b, withB, "b two"); send(b, withB, "b three")
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java)
        d.type("et_input", "mine 1").click("btn_send")
        d.waitUntil(what = "sent") { room.items.last().id > 0 }
        longPress("mine 1").inPopup("tv_action_copy")
        val clip = d.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first clip item holds the copied text.
        assertEquals("mine 1", clip.primaryClip!!.getItemAt(0).text.toString())
        longPress("mine 1").inPopup("tv_action_recall")
        // The recall is checked from b's side: the message is flagged revoked there and gone from
        // my screen.
        d.waitUntil(what = "recalled") { messages(b, withB).last().get("is_revoked").asBoolean && "mine 1" !in d.screenTexts() }
        longPress("from b").inPopup("tv_action_delete")
        // Deleting b's message removes it only from my own list.
        d.waitUntil(what = "deleted") { "from b" !in d.screenTexts() && messages(me, withB).none { it.get("content").asString == "from b" } }
        // Multi-select: two messages deleted at once.
        longPress("b two").inPopup("tv_action_multi_select"); tap("b three"); d.click("btn_multi_delete")
        // "b two" and "b three" both start with "b ", so none may remain.
        d.waitUntil(what = "both deleted") { messages(me, withB).none { it.get("content").asString.startsWith("b ") } && "b three" !in d.screenTexts() }
    }

    @Test fun forwardOneMessageAndAMergedRecord() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        val withB = chat(b, me); send(b, withB, "first"); send(b, withB, "second")
        val withC = chat(c, me); send(c, withC, "hi from c")
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java); shows("second")
        // One message, to the chat with c.
        val from = room
        longPress("first").inPopup("tv_action_forward")
        forwardTo(from, name(c))
        d.waitUntil(what = "forwarded") { d.toast() == "转发成功" && messages(c, withC).any { it.get("content").asString == "first" } }
        // Two messages picked in multi-select go as one merged record.
        longPress("first").inPopup("tv_action_multi_select"); tap("second"); d.click("btn_multi_forward")
        forwardTo(from, name(c))
        // msg_type 5 marks the merged record. The room also leaves multi-select mode after
        // forwarding.
        d.waitUntil(what = "merged record") { messages(c, withC).any { it.get("msg_type").asInt == 5 } && !from.isMultiSelectMode }
        leaveRoom(); tap(name(c)).waitFor(SingleChatActivity::class.java)
        // The merged record of two messages shows "查看2条聊天记录" and opens the forwarded messages.
        shows("查看2条聊天记录"); tap("查看2条聊天记录").waitFor(ForwardDetailActivity::class.java)
        shows("first"); shows("second")
    }

    /** Picks the target in ForwardSelectChatActivity and hands its result back to the room. */
    private fun forwardTo(from: ChatRoomActivity, title: String) {
        // Waits for the target's title before tapping it.
        d.waitFor(ForwardSelectChatActivity::class.java); shows(title)
        val select = d.activity
        tap(title)
        // The selection screen's result is delivered to the room by hand, which then sends the
        // forward.
        shadowOf(from).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        d.idle()
    }

    @Test fun searchFindsMessagesAcrossChatsAndOpensThatMessage() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        // "apple pie" is followed by 30 newer messages, 31 in all.
        val withB = chat(b, me); send(b, withB, "apple pie"); repeat(30) { send(b, withB, "later $it") }
        val withC = chat(c, me); send(c, withC, "green apple")
        // The search reads the messages this device has seen: both chats are opened once.
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java); shows("later 29"); leaveRoom()
        tap(name(c)).waitFor(SingleChatActivity::class.java); shows("green apple"); leaveRoom()
        d.click("search_container").waitFor(SearchChatListActivity::class.java).type("et_search", "apple")
        d.waitUntil(what = "results") { "apple pie" in d.screenTexts() && "green apple" in d.screenTexts() }
        tap("apple pie").waitFor(SingleChatActivity::class.java)
        assertEquals(withB, room.chatId)
        // Opening the hit loads the whole chat, 31 items, with "apple pie" on screen.
        d.waitUntil(what = "scrolled to the message") { room.items.size == 31 && "apple pie" in d.screenTexts() }
        // Checks again after a short pause that the room has not scrolled away from the hit.
        d.pause(500); assertTrue("apple pie" in d.screenTexts())
    }
}
