/*
 * Drives the chat detail, group info, group management, announcement, QR-join, history search and
 * complaint screens through the real activities, while the other users act only through TestServer
 * calls. Each test registers fresh accounts, sets up friendships, chats and messages over the API,
 * then logs one account in with the AppDriver and works the screens. Results are checked against
 * the server's API or its store, polled with waitUntil because saves happen asynchronously. A
 * screen opened for a result gets that result only through deliverResult, so each test captures
 * the calling activity before it opens the child screen. Teardown closes the driver and resets a
 * static ChatRoomActivity flag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.widget.CompoundButton
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer.Account
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.deliverResult
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Chat details, group info and management, history and search in a chat. */
@RunWith(AndroidJUnit4::class)
class ChatDetailsFlowTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver.
     */
    private val d = AppDriver()

    /**
     * Runs after every test, failed ones included, so the static flag below never carries into the
     * next test.
     */
    @After fun tearDown() {
        d.close()
        ChatRoomActivity.shouldFinishSingleChatAfterGroupCreated = false // left set when the single chat is never resumed
    }

    /**
     * The display name the screens show for an account, used to find rows by their text: a phone
     * ending in 5678 gives "用户5678".
     */
    private fun name(a: Account) = "用户" + a.phone.takeLast(4)

    /**
     * a sends the request and b accepts it, so the order of the arguments matters. b accepts the
     * first of its requests with status 1. first throws if there is none.
     */
    private fun befriend(a: Account, b: Account) {
        TestServer.call("/api/friend/add", a.token, "uid" to b.id, "source" to 1, "remark" to "", "message" to "hi")
        val id = TestServer.call("/api/friend/requests", b.token).asJsonArray.first { it.asJsonObject.get("status").asInt == 1 }.asJsonObject.get("id").asInt
        TestServer.call("/api/friend/viaRequest", b.token, "id" to id)
    }

    /**
     * The chat as [a] sees it. Its "setting" object holds that user's own flags (pin, mute) and
     * the group's settings.
     */
    private fun info(a: Account, chatId: Int) = TestServer.call("/api/talk/info", a.token, "chat_id" to chatId).asJsonObject

    /** Logs [me] in and opens the chat titled [title] from the chat list. */
    private fun openChat(me: Account, title: String) = d.login(me).waitUntil(what = "chat $title") { title in d.screenTexts() }.clickText(title)

    /**
     * A single chat's details screen: pin and mute are saved per user, and adding a member turns
     * the chat into a new group.
     */
    @Test fun singleChatDetails() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        befriend(b, me); befriend(me, c)
        // b creates the chat and sends into it, so it appears in me's chat list before login.
        val chatId = TestServer.call("/api/talk/create", b.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        TestServer.call("/api/talk/send", b.token, "chat_id" to chatId, "content" to "hello", "msg_type" to 1)
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java).click("iv_more").waitFor(ChatDetailActivity::class.java)
        d.waitUntil(what = "member grid") { name(b) in d.screenTexts() }
        // Setting isChecked fires the switch's change listener as a tap would. The save is then
        // checked on the server below, not on the screen.
        d.view<CompoundButton>("switchPin").isChecked = true
        d.view<CompoundButton>("switchDnd").isChecked = true
        d.waitUntil(what = "pin and mute saved") { info(me, chatId).getAsJsonObject("setting").let { it.get("is_top").asInt == 1 && it.get("is_disturb").asInt == 1 } }
        // Add members: the picker's result turns the single chat into a new group.
        val detail = d.activity
        d.clickText("添加").waitFor(GroupMemberSelectActivity::class.java).waitUntil(what = "friends") { name(c) in d.screenTexts() }
        val picker = d.activity
        d.clickText(name(c)).click("tv_select_contacts_complete").deliverResult(picker, detail).waitFor(GroupChatActivity::class.java)
        // single() requires c to be in exactly one group, the one just created, and fails
        // otherwise.
        val group = TestServer.call("/api/group/list", c.token).asJsonArray.single().asJsonObject
        // Three members: me, b and the added c.
        assertEquals(3, group.get("num").asInt)
    }

    @Test fun clearHistory() {
        val me = TestServer.register(); val b = TestServer.register()
        befriend(b, me)
        val chatId = TestServer.call("/api/talk/create", b.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        TestServer.call("/api/talk/send", b.token, "chat_id" to chatId, "content" to "secret words", "msg_type" to 1)
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java).waitUntil(what = "message") { "secret words" in d.screenTexts() }
        d.click("iv_more").waitFor(ChatDetailActivity::class.java).click("llClearHistory")
        // After the confirm dialog the app returns to the chat room itself; that return is the
        // sign the clear has finished.
        d.clickInDialog("btn_confirm").waitUntil(what = "cleared") { d.activity is SingleChatActivity }
        // The server's message list for me must be empty, not just the screen.
        val list = TestServer.call("/api/talk/message/list", me.token, "chat_id" to chatId).asJsonObject.getAsJsonArray("data")
        assertEquals(0, list.size())
        // Reopened from the list, the room shows nothing from before (local copy cleared too).
        d.back().clickText(name(b)).waitFor(SingleChatActivity::class.java).pause(1000)
        assertEquals(false, "secret words" in d.screenTexts())
    }

    /** A group owned by [owner] with [others]; returns its chat id. */
    private fun group(owner: Account, vararg others: Account): Int =
        TestServer.call("/api/talk/create", owner.token, "receiver_id" to others.joinToString(",") { it.id.toString() }).asJsonObject.get("chat_id").asInt

    private fun groupName(chatId: Int, a: Account) = info(a, chatId).get("name").asString

    /**
     * A set of uids, so the tests compare membership regardless of order.
     */
    private fun memberIds(chatId: Int, a: Account) =
        TestServer.call("/api/group/member/user_list", a.token, "chat_id" to chatId).asJsonArray.map { it.asJsonObject.get("uid").asInt }.toSet()

    /** Logs [me] in, opens group [chatId] from the chat list and its info screen. */
    private fun openGroupInfo(me: Account, chatId: Int): AppDriver {
        openChat(me, groupName(chatId, me)).waitFor(GroupChatActivity::class.java).click("iv_more").waitFor(GroupInfoActivity::class.java)
        // Waits until the members header has loaded with the "群成员" title, so later reads of the
        // screen see real data.
        return d.waitUntil(what = "members") { d.text("tv_members_title") != "" && "群成员" in d.text("tv_members_title") }
    }

    /** Clicks the grid tile at [index] of GroupInfoActivity's member grid. */
    private fun tile(index: Int) = d.apply { d.view<androidx.recyclerview.widget.RecyclerView>("rv_members").findViewHolderForAdapterPosition(index)!!.itemView.performClick(); idle() }

    /**
     * Group info as the owner: the three switches are saved, then a friend is added through "+"
     * and a member removed through "-".
     */
    @Test fun groupInfo() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register(); val e = TestServer.register()
        befriend(me, e)
        val chatId = group(me, b, c)
        // The header counts members: me, b and c give "群成员(3)".
        openGroupInfo(me, chatId).waitUntil(what = "member count") { d.text("tv_members_title") == "群成员(3)" }
        assertEquals(groupName(chatId, me), d.text("tv_group_name"))
        d.view<CompoundButton>("switch_top").isChecked = true
        d.view<CompoundButton>("switch_mute").isChecked = true
        d.view<CompoundButton>("switch_save_contacts").isChecked = true
        // All three flags are read from me's entry in the server's group list and must all be
        // saved before the test goes on.
        d.waitUntil(what = "switches saved") {
            val g = TestServer.call("/api/group/list", me.token).asJsonArray.single().asJsonObject
            g.get("is_top").asInt == 1 && g.get("is_disturb").asInt == 1 && g.get("save_address_book").asInt == 1
        }
        // "+" tile (after the three members): pick a friend.
        val info = d.activity
        // Tiles 0 to 2 are the members, so "+" sits at index 3.
        tile(3).waitFor(GroupMemberSelectActivity::class.java).waitUntil(what = "friends") { name(e) in d.screenTexts() }
        val picker = d.activity
        d.clickText(name(e)).click("tv_select_contacts_complete").deliverResult(picker, info)
        // e joined, so the header now reads 4.
        d.waitUntil(what = "4 members") { d.text("tv_members_title") == "群成员(4)" }
        assertEquals(setOf(me.id, b.id, c.id, e.id), memberIds(chatId, me))
        // "-" tile: remove c.
        tile(5).waitFor(RemoveGroupMemberActivity::class.java).waitUntil(what = "members") { name(c) in d.screenTexts() }
        val remover = d.activity
        d.clickText(name(c)).click("tvComplete")
        // The remove screen finishes once the server has removed c; only then is its result handed
        // back to the info screen.
        d.waitUntil(what = "removed") { remover.isFinishing }.deliverResult(remover, info)
        d.waitUntil(what = "3 members") { d.text("tv_members_title") == "群成员(3)" }
        assertEquals(setOf(me.id, b.id, e.id), memberIds(chatId, me))
    }

    /**
     * A member's role number as [a] sees it: the tests treat 1 as owner, 2 as admin and 3 as plain
     * member. single() fails if [of] is not a member.
     */
    private fun role(chatId: Int, a: Account, of: Account) =
        TestServer.call("/api/group/member/user_list", a.token, "chat_id" to chatId).asJsonArray.single { it.asJsonObject.get("uid").asInt == of.id }.asJsonObject.get("role").asInt

    @Test fun groupManagement() {
        val me = TestServer.register(); val b = TestServer.register(); val c = TestServer.register()
        val chatId = group(me, b, c)
        // The management row is shown only once the screen knows me is the owner, so the test
        // waits for it before clicking.
        openGroupInfo(me, chatId).waitUntil(what = "owner rows") { d.view<android.view.View>("ll_group_management").isShown }.click("ll_group_management").waitFor(GroupManagementActivity::class.java)
        val management = d.activity
        d.view<CompoundButton>("switchOnlyAdminModifyName").isChecked = true
        // The setting lives under setting.group of the chat info.
        d.waitUntil(what = "only admins edit") { info(me, chatId).getAsJsonObject("setting").getAsJsonObject("group").get("only_admin_update_name").asInt == 1 }
        // Admins: add b through the member picker, then remove b.
        d.click("ll_group_admins").waitFor(GroupAdminsActivity::class.java)
        val admins = d.activity
        d.click("tv_add_admin").waitFor(GroupMemberSelectActivity::class.java).waitUntil(what = "members") { name(b) in d.screenTexts() }
        val picker = d.activity
        d.clickText(name(b)).click("tv_select_contacts_complete").deliverResult(picker, admins)
        // Both the admin list on screen and the server role (2) must show b as admin.
        d.waitUntil(what = "b admin") { name(b) in d.screenTexts() && role(chatId, me, b) == 2 }
        // The admin rows are searched among the list's laid-out children for the one whose tv_name
        // is b's name, and its remove button is clicked.
        val rows = d.view<android.view.ViewGroup>("rv_admins")
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<android.widget.TextView>(d.id("tv_name")).text == name(b) }
            .findViewById<android.view.View>(d.id("tv_remove")).performClick()
        // After the confirm dialog, b's role must fall back to 3.
        d.idle(); d.clickInDialog("tv_ok").waitUntil(what = "b no admin") { role(chatId, me, b) == 3 }
        // Transfer the owner to c: management closes, and the info screen no longer offers it.
        d.back().click("ll_transfer_owner").waitFor(TransferGroupOwnerActivity::class.java).waitUntil(what = "members") { name(c) in d.screenTexts() }
        val transfer = d.activity
        d.clickText(name(c)).clickInDialog("btn_confirm").waitUntil(what = "transferred") { transfer.isFinishing }
        // The transfer screen's result goes to the management screen, which then closes itself.
        d.deliverResult(transfer, management).waitUntil(what = "management closed") { management.isFinishing }
        // The management screen's result is handed on in turn. The info screen then hides the
        // owner-only management row, because me is no longer owner.
        d.deliverResult(management).waitUntil(what = "role views") { !d.view<android.view.View>("ll_group_management").isShown }
        assertEquals(1, role(chatId, me, c))
        // Exit as a plain member: back to the main screen, the group gone from the list.
        d.click("tv_exit_group").clickInDialog("btn_confirm").waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity::class.java)
        // Read with c's token, because me is no longer a member.
        assertEquals(false, me.id in memberIds(chatId, c))
    }

    @Test fun ownerDismissesGroup() {
        val me = TestServer.register(); val b = TestServer.register()
        val chatId = group(me, b, TestServer.register())
        openGroupInfo(me, chatId).waitUntil(what = "owner rows") { d.view<android.view.View>("ll_group_management").isShown }.click("ll_group_management").waitFor(GroupManagementActivity::class.java)
        // "tv_button_apply" confirms the dismissal. The app goes back to the info screen.
        d.click("tv_dismiss_group").clickInDialog("tv_button_apply").waitUntil(what = "dismissed") { d.activity is GroupInfoActivity }
        // b, an ordinary member, no longer has the group in its list.
        assertEquals(0, TestServer.call("/api/group/list", b.token).asJsonArray.size())
    }

    /** From GroupInfoActivity: opens [row], types [text] into [field], confirms and returns. */
    private fun edit(row: String, field: String, text: String) {
        // The info screen is taken before the editor opens; the editor is still the current
        // activity right after confirm.
        val info = d.activity
        d.click(row).type(field, text).click("btn_confirm")
        val editor = d.activity
        // The editor finishes only after its save. Its result is then delivered so the info screen
        // shows the new value.
        d.waitUntil(what = "$row saved") { editor.isFinishing }.deliverResult(editor, info)
    }

    @Test fun editNameRemarkAndNickname() {
        val me = TestServer.register(); val b = TestServer.register()
        val chatId = group(me, b, TestServer.register())
        openGroupInfo(me, chatId)
        edit("ll_group_name", "et_group_name", "周末球队")
        edit("ll_my_nickname", "et_nickname", "守门员")
        edit("ll_group_remark", "et_group_remark", "球队")
        d.waitUntil(what = "shown") { d.text("tv_group_name") == "周末球队" && d.text("tv_my_nickname") == "守门员" && d.text("tv_group_remark") == "球队" }
        // The others see the new name and my nickname; the remark stays mine.
        assertEquals("周末球队", groupName(chatId, b))
        // My nickname appears to other members as the "remark" of my row in the member list.
        val mine = TestServer.call("/api/group/member/user_list", b.token, "chat_id" to chatId).asJsonArray.single { it.asJsonObject.get("uid").asInt == me.id }
        assertEquals("守门员", mine.asJsonObject.get("remark").asString)
        // The remark is per user, so b's chat_name stays empty.
        assertEquals("", info(b, chatId).getAsJsonObject("setting").getAsJsonObject("group").get("chat_name").asString)
    }

    /**
     * Reads the read flag straight from the server's store, since the test needs it and the API
     * calls used here do not return it.
     */
    private fun noticeRead(a: Account, chatId: Int) = TestServer.server.store.session(a.id, chatId).noticeRead

    @Test fun announcement() {
        val owner = TestServer.register(); val me = TestServer.register(); val b = TestServer.register()
        val chatId = group(owner, me, b)
        // me becomes a manager, so it can edit the notice later in this test.
        TestServer.call("/api/group/member/set_manager", owner.token, "chat_id" to chatId, "user_ids" to me.id)
        TestServer.call("/api/group/member/publish_notice", owner.token, "chat_id" to chatId, "notice" to "周六九点集合")
        // The other members see the banner; opening it marks the notice read.
        openChat(me, groupName(chatId, me)).waitFor(GroupChatActivity::class.java)
        d.waitUntil(what = "banner") { d.view<android.view.View>("ll_announcement_banner").isShown && d.text("tv_announcement_preview") == "周六九点集合" }
        // The notice is unread until the banner is opened.
        assertEquals(false, noticeRead(me, chatId))
        d.click("ll_announcement_banner").waitUntil(what = "read") { noticeRead(me, chatId) }
        // Opening the banner shows the notice in a dialog; it must be closed before the next tap.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()
        // As an admin, edit it from the group info.
        d.click("iv_more").waitFor(GroupInfoActivity::class.java).click("ll_group_notice").waitFor(GroupAnnouncementActivity::class.java)
        val editor = d.activity
        // Editing goes through edit, done and a confirm dialog. The editor closes once the notice
        // is published.
        d.click("tvEdit").type("etAnnouncement", "改到十点").click("tvDone").clickInDialog("btn_confirm").waitUntil(what = "published") { editor.isFinishing }
        assertEquals("改到十点", info(b, chatId).getAsJsonObject("setting").getAsJsonObject("group").get("notice").asString)
        // The republished notice counts as unread again for b, who has not opened it since.
        assertEquals(false, noticeRead(b, chatId))
    }

    /** Reads the group QR code the server hands [a] (a data-URI PNG), as a camera would. */
    private fun scanGroupQr(a: Account, chatId: Int): String {
        // The value is a data URI. Everything up to "base64," is dropped, leaving the Base64 PNG.
        val png = TestServer.call("/api/group/member/qrcode", a.token, "chat_id" to chatId).asJsonObject.get("qrcode").asString.substringAfter("base64,")
        val img = javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(png)))
        // ARGB pixels of the whole image, one int per pixel, row by row, with width as the stride.
        val px = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
        val bits = com.google.zxing.BinaryBitmap(com.google.zxing.common.HybridBinarizer(com.google.zxing.RGBLuminanceSource(img.width, img.height, px)))
        // ZXing decodes the binarized image and throws if it finds no code.
        return com.google.zxing.MultiFormatReader().decode(bits).text
    }

    @Test fun joinByGroupQrCode() {
        val owner = TestServer.register(); val me = TestServer.register()
        val chatId = group(owner, TestServer.register(), TestServer.register())
        val url = scanGroupQr(owner, chatId)
        // The scan screen needs the camera permission; without it the scan path would not open.
        org.robolectric.Shadows.shadowOf(d.app).grantPermissions(android.Manifest.permission.CAMERA)
        // Chat list "+" -> add friend -> scan; the camera hands back what it read.
        d.login(me).click("btn_add")
        // The "+" button opens a popup window. Its add-friend item is clicked inside that window's
        // content view.
        org.robolectric.Shadows.shadowOf(d.app).latestPopupWindow.contentView.findViewById<android.view.View>(d.id("menuAddFriendText")).performClick()
        d.idle(); d.waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity::class.java)
        val addFriend = d.activity
        d.click("ll_scan").waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity::class.java)
        val camera = d.activity
        // Stands in for the camera: the scanner screen returns the scanned URL under
        // "SCAN_RESULT", as a real scan would.
        camera.setResult(android.app.Activity.RESULT_OK, android.content.Intent().putExtra("SCAN_RESULT", url)); camera.finish()
        d.deliverResult(camera, addFriend)
        // The invite screen must show the same group name the owner sees.
        d.waitFor(GroupJoinInviteActivity::class.java).waitUntil(what = "group shown") { d.text("tv_group_name") == groupName(chatId, owner) }
        d.click("btn_join_group").waitFor(GroupChatActivity::class.java)
        // Checked with the owner's token, because the joiner's membership is what is under test.
        assertEquals(true, me.id in memberIds(chatId, owner))
        // Now a member: the group's QR code screen, with its validity.
        d.click("iv_more").waitFor(GroupInfoActivity::class.java).click("ll_qr_code").waitFor(GroupQrCodeActivity::class.java)
        // The validity text must include "月".
        d.waitUntil(what = "validity") { "月" in d.text("tv_validity") }
    }

    /** Opens the single chat with [b] (who sent [texts]) and its history search screen. */
    private fun openHistorySearch(me: Account, b: Account, vararg texts: String): Int {
        // b befriends me and sends [texts] in order. texts.last() needs at least one text.
        befriend(b, me)
        val chatId = TestServer.call("/api/talk/create", b.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        texts.forEach { TestServer.call("/api/talk/send", b.token, "chat_id" to chatId, "content" to it, "msg_type" to 1) }
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java).waitUntil(what = "messages") { texts.last() in d.screenTexts() }
        d.click("iv_more").waitFor(ChatDetailActivity::class.java).click("llSearchHistory").waitFor(SearchChatHistoryActivity::class.java)
        return chatId
    }

    @Test fun searchHistoryByKeywordAndDate() {
        val me = TestServer.register(); val b = TestServer.register()
        openHistorySearch(me, b, "apple pie", "banana split", "cherry")
        // Only "banana split" matches, so exactly one result row is expected.
        d.type("et_search_keyword", "banana").waitUntil(what = "result") { d.view<androidx.recyclerview.widget.RecyclerView>("rv_search_results").childCount == 1 }
        d.view<androidx.recyclerview.widget.RecyclerView>("rv_search_results").getChildAt(0).performClick(); d.idle()
        // The room clears pendingScrollToMessageId once it has scrolled to the hit, so null marks
        // the jump as done.
        d.waitFor(SingleChatActivity::class.java).waitUntil(what = "jumped") { ChatRoomActivity.pendingScrollToMessageId == null }
        // By date: today's cell in the calendar opens the chat at that day. (Android would have brought the
        // first room back with CLEAR_TOP; here the copy and the details screen are closed by hand.)
        d.back().back().click("iv_more").waitFor(ChatDetailActivity::class.java).click("llSearchHistory").waitFor(SearchChatHistoryActivity::class.java)
        d.click("ll_category_date").waitFor(ChatHistoryDateActivity::class.java)
        // Today in the same "yyyy-MM-dd" form as DayCell.dateStr, in the default locale.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        val cal = d.view<androidx.recyclerview.widget.RecyclerView>("rv_calendar")
        val dates = d.activity as ChatHistoryDateActivity
        // The calendar marks days that have messages; today has the three sent above.
        d.waitUntil(what = "today marked") { dates.items.any { it is DayCell && it.dateStr == today && it.hasMessage } }
        val pos = dates.items.indexOfFirst { it is DayCell && it.dateStr == today }
        // Scrolled first so the cell's view holder exists; otherwise
        // findViewHolderForAdapterPosition returns null.
        cal.scrollToPosition(pos); d.idle()
        cal.findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); d.idle()
        // As with the keyword hit, pendingScrollToDate is cleared once the room has jumped to that
        // day.
        d.waitFor(SingleChatActivity::class.java).waitUntil(what = "jumped to date") { ChatRoomActivity.pendingScrollToDate == null }
    }

    @Test fun complaintWithImage() {
        val me = TestServer.register(); val b = TestServer.register()
        befriend(b, me)
        val chatId = TestServer.call("/api/talk/create", b.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        TestServer.call("/api/talk/send", b.token, "chat_id" to chatId, "content" to "buy now", "msg_type" to 1)
        openChat(me, name(b)).waitFor(SingleChatActivity::class.java).click("iv_more").waitFor(ChatDetailActivity::class.java)
        // Waits for the list of complaint types before choosing one.
        d.click("llComplaint").waitFor(ComplaintActivity::class.java).waitUntil(what = "types") { "欺诈骗钱" in d.screenTexts() }
        d.clickText("欺诈骗钱").waitFor(ComplaintFormActivity::class.java)
        val form = d.activity
        // The add tile asks, then the photo picker hands back an image.
        (d.view<androidx.recyclerview.widget.RecyclerView>("rv_images").findViewHolderForAdapterPosition(0) as ComplaintImageViewHolder).image.performClick(); d.idle()
        d.clickInDialog("btn_confirm")
        // Any 64 bytes in the form's cache dir act as the picked image.
        val picked = java.io.File(form.cacheDir, "evidence.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The picker request the form just started. Replying to that same intent routes the result
        // to the form's request.
        val picker = org.robolectric.Shadows.shadowOf(form).nextStartedActivityForResult.intent
        org.robolectric.Shadows.shadowOf(form).receiveResult(picker, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picked)))
        d.type("et_content", "scam").type("et_phone", "13912345678").click("btn_submit").waitFor(ComplaintSuccessActivity::class.java)
        val filed = TestServer.server.store.complaints.last()
        // The category chosen above is stored as type 2, with the uid, the chat and the typed
        // text.
        assertEquals(listOf(me.id, chatId, 2, "scam"), listOf(filed["uid"], filed["chat_id"], filed["type"], filed["content"]))
        // An attached image leaves a non-empty "images" field.
        assertEquals(true, (filed["images"] as String).isNotEmpty())
    }

    @Test fun reportGroup() {
        val me = TestServer.register()
        val chatId = group(TestServer.register(), me, TestServer.register())
        openGroupInfo(me, chatId).click("ll_complaint").waitFor(ReportGroupActivity::class.java)
        // The first report type is chosen and confirmed. Then the test polls the server's store
        // for a complaint from me about this chat.
        d.view<androidx.recyclerview.widget.RecyclerView>("rvReportTypes").getChildAt(0).performClick(); d.idle()
        d.clickInDialog("tvOk").waitUntil(what = "reported") { TestServer.server.store.complaints.any { it["uid"] == me.id && it["chat_id"] == chatId } }
    }
}
