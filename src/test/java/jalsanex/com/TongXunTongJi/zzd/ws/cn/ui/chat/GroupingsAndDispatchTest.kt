/*
 * Drives the group screens end to end against the test server. The tests cover the group list,
 * groupings (creating, deleting, renaming, searching, moving a group in, removing it, picking
 * one), a mass message to every group in a grouping, and the order dispatch and refund flow along
 * with its permission check. Groups, groupings and permissions are set up through TestServer.call
 * before the UI is driven, and outcomes are checked both on screen and through the server's API.
 * Adapter contents are read through typed properties where they exist, and through reflection
 * otherwise. Activity results are passed back by hand with returnResult and receiveResult.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class GroupingsAndDispatchTest {
    /**
     * A fresh driver is made for each test instance and closed in tearDown.
     */
    private val d = AppDriver()

    @After fun tearDown() = d.close()

    /** [owner] makes a group with [others]; returns its chat id. */
    private fun group(owner: TestServer.Account, vararg others: TestServer.Account): Int =
        TestServer.call("/api/group/member/add_user", owner.token, "user_ids" to others.joinToString(",") { it.id.toString() })
            .asJsonObject.get("chat_id").asInt

    /**
     * Looks the RecyclerView up again on every call, so it always finds the one on the screen
     * currently on top.
     */
    private fun rows(name: String): RecyclerView = d.view<RecyclerView>(name)

    /**
     * findViewHolderForAdapterPosition returns a holder only for rows that are laid out, so the
     * `!!` fails for off-screen positions. idle() runs the work that the click posts.
     */
    private fun clickRow(name: String, pos: Int) = d.apply {
        rows(name).findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); idle()
    }

    /** Types into the input dialog shown last and confirms it. */
    private fun inputDialog(text: String) = d.apply {
        // Uses the most recent dialog, so this must be called right after the action that opens
        // the input dialog, before any other dialog appears.
        ShadowDialog.getLatestDialog()!!.findViewById<EditText>(id("et_input")).setText(text)
        clickInDialog("btn_confirm")
    }

    /** The activity on top finished with a result: hands it to the one that started it, as Android would. */
    private fun returnResult(done: Activity) = d.apply {
        // The activity on top of the driver must already be the one that started [done]. The
        // finished activity's own intent is passed along as the request, together with its result
        // code and result intent.
        shadowOf(activity).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent); idle()
    }

    /**
     * Reads a private list field of the adapter by name. Renaming that field breaks these tests,
     * and because the cast is unchecked, a wrong T only fails once an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> items(name: String, field: String): List<T> =
        rows(name).adapter!!.let { a -> a.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(a) as List<T> }

    @Test fun groupListShowsMyGroupsWithAvatarsAndOpensTheChat() {
        val me = TestServer.register(); val a = TestServer.register(); val b = TestServer.register()
        val chatId = group(a, me, b)
        d.login(me).click("tabContacts").click("rowGroupList").waitFor(GroupListActivity::class.java)
        // Three avatar URLs stand for the group's three members (a, me and b). The wait ends only
        // when the single group has all three.
        d.waitUntil(what = "group avatars") { (rows("rv_group_list").adapter as GroupAdapter).items.single().avatarUrls.size == 3 }
        val item = (rows("rv_group_list").adapter as GroupAdapter).items.single()
        // Comparing pairs checks the chat id and the member count in one assertion.
        assertEquals(chatId to 3, item.chatId to item.memberCount)
        clickRow("rv_group_list", 0).waitFor(GroupChatActivity::class.java)
        // Opening the row must pass the group's id to GroupChatActivity as the "chat_id" extra. A
        // default of 0 means the extra is missing.
        assertEquals(chatId, d.activity.intent.getIntExtra("chat_id", 0))
    }

    @Test fun groupingsAreCreatedFilledEmptiedAndDeleted() {
        val me = TestServer.register(); val a = TestServer.register()
        val chatId = group(me, a)
        d.login(me).click("tabContacts").click("rowGroupGrouping").waitFor(GroupGroupingListActivity::class.java)
        // Each ivRight tap opens an input dialog for a new grouping's name. Creating "Work" first
        // and then "Old" fixes the order the list is expected to show.
        d.click("ivRight"); inputDialog("Work")
        d.click("ivRight"); inputDialog("Old")
        d.waitUntil(what = "two groupings") { items<GroupGrouping>("rvList", "dataList").map { it.name } == listOf("Work", "Old") }
        // Edit mode: select "Old" and delete it.
        d.click("llEditGrouping"); clickRow("rvList", 1); d.click("ivDelete").clickInDialog("btn_confirm")
        d.waitUntil(what = "deleted") { items<GroupGrouping>("rvList", "dataList").map { it.name } == listOf("Work") }
        // Rename has no screen of its own; the app's call renames, and the search finds the new name.
        val work = items<GroupGrouping>("rvList", "dataList").single()
        // Set from the callback. The waitUntil below polls it until the rename succeeds.
        var renamed = false
        NetworkManager.editGroupGrouping(work.id, "Team", object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) { renamed = true }
            // A failed rename throws through Kotlin's error(), so the failure is reported instead
            // of leaving the test to time out.
            override fun onError(error: String) = error(error)
        })
        // The prefix "Te" must match the new name "Team", which shows that the list reflects the
        // server-side rename.
        d.waitUntil(what = "renamed") { renamed }.type("etSearch", "Te")
        d.waitUntil(what = "search") { items<GroupGrouping>("rvList", "dataList").map { it.name } == listOf("Team") }

        // From the group's info: move it into "Team".
        d.back().click("rowGroupList").waitUntil(what = "groups") { rows("rv_group_list").adapter!!.itemCount == 1 }
        clickRow("rv_group_list", 0).waitFor(GroupChatActivity::class.java).click("iv_more").waitFor(GroupInfoActivity::class.java)
        d.click("ll_move_to_grouping").waitFor(MoveToGroupingActivity::class.java)
        d.waitUntil(what = "groupings to pick") { rows("rv_grouping_list").adapter!!.itemCount == 1 }
        // Kept before the confirm, because returnResult needs the finished picker to pass its
        // result back to GroupInfoActivity.
        val move = d.activity
        clickRow("rv_grouping_list", 0).click("btn_confirm")
        returnResult(move).waitUntil(what = "moved") {
            // The check is made on the server: the only group's group_num must read 1.
            TestServer.call("/api/group/chat/list", me.token).asJsonArray.single().asJsonObject.get("group_num").asInt == 1
        }

        // The grouping's groups: open one, then remove it with a long press.
        d.launch(GroupGroupingListActivity::class.java).waitUntil(what = "list") { rows("rvList").adapter!!.itemCount == 1 }
        clickRow("rvList", 0).waitFor(GroupGroupingDetailActivity::class.java)
        d.waitUntil(what = "groups in grouping") { items<GroupInGrouping>("rvList", "dataList").map { it.chatId } == listOf(chatId) }
        // The title shows the grouping's name followed by its group count in brackets, so the
        // removal should bring it to "Team(0)".
        assertEquals("Team(1)", d.text("tvTitle"))
        // The long press, confirmed in the next step, removes the group from the grouping.
        rows("rvList").findViewHolderForAdapterPosition(0)!!.itemView.performLongClick(); d.idle()
        d.clickInDialog("btn_confirm").waitUntil(what = "removed") { d.text("tvTitle") == "Team(0)" }

        // Picking groupings (no screen starts this one): the picked grouping is handed back.
        d.launch(SelectGroupGroupingActivity::class.java).waitUntil(what = "pick list") { rows("rv_list").adapter!!.itemCount == 1 }
        // Kept so that its result intent can be read after btn_confirm finishes it, since no
        // activity started it for a result.
        val pick = d.activity
        clickRow("rv_list", 0).click("btn_confirm")
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(pick).resultIntent.getSerializableExtra("extra_selected_groupings") as List<GroupGrouping>
        assertEquals(listOf("Team"), picked.map { it.name })
    }

    /** The texts of the messages [user] sees in the chat. */
    private fun messages(user: TestServer.Account, chatId: Int) =
        TestServer.call("/api/talk/message/list", user.token, "chat_id" to chatId).asJsonObject.getAsJsonArray("data")
            .map { it.asJsonObject }

    @Test fun massMessageReachesEveryGroupOfTheGrouping() {
        val me = TestServer.register(); val a = TestServer.register(); val b = TestServer.register()
        // Two separate groups, one with a and one with b, both owned by [me].
        val chats = listOf(group(me, a), group(me, b))
        // The reply's id is used as group_chat_ids when moving each group in below, so both groups
        // end up in "All".
        val gid = TestServer.call("/api/group/chat/create", me.token, "name" to "All").asJsonObject.get("id").asInt
        chats.forEach { TestServer.call("/api/group/member/move_to_group_chat", me.token, "chat_id" to it, "group_chat_ids" to gid) }
        d.login(me).click("tabContacts").click("rowGroupGrouping").waitUntil(what = "grouping") { rows("rvList").adapter!!.itemCount == 1 }
        // The mass-message button sits inside the grouping's row, so the click is made on that
        // child view rather than on the row itself.
        rows("rvList").findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(d.id("tvMassMsg")).performClick()
        d.waitFor(MassMessageActivity::class.java).type("et_message", "hello all")
        // An image from the album: the picker hands back a file, as the device would.
        val png = java.io.File(d.app.cacheDir, "pic.png").apply { writeBytes(android.util.Base64.decode(PNG, 0)) }
        // Album is chosen from the source dialog, and the dialog that follows is confirmed.
        d.click("iv_add_image").clickInDialog("btn_choose_album").clickInDialog("btn_confirm")
        // The request intent is given the action, category and type of a content pick, to match
        // the one the app starts.
        val pick = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).addCategory(android.content.Intent.CATEGORY_OPENABLE).setType("image/*")
        shadowOf(d.activity).receiveResult(pick, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(png)))
        // Waits until the single selected image has a serverId, so the image has finished
        // uploading before the send.
        d.waitUntil(what = "image uploaded") { (d.activity as MassMessageActivity).selectedImages.single().serverId != null }
        d.click("btn_send").clickInDialog("btn_confirm").waitUntil(what = "sent") { d.toast() == "发送成功" }
        // Each member reads only their own group's chat, which proves that the message reached
        // both groups.
        for ((user, chat) in listOf(a to chats[0], b to chats[1])) {
            val got = messages(user, chat)
            assertTrue(got.any { it.get("content").asString == "hello all" })
            // Besides the text, an image message (msg_type 2) must arrive in each chat.
            assertTrue(got.any { it.get("msg_type").asInt == 2 })
        }
    }

    /** Logs in and opens the (only) group from the contacts tab. */
    private fun openGroupChat(user: TestServer.Account) = d.login(user).click("tabContacts").click("rowGroupList").apply {
        waitUntil(what = "groups") { rows("rv_group_list").adapter!!.itemCount == 1 }
        clickRow("rv_group_list", 0).waitFor(GroupChatActivity::class.java)
    }

    /**
     * Uses type 2 to ask the server for the users who may dispatch, and returns their ids as a set
     * so order does not matter.
     */
    private fun dispatchers(owner: TestServer.Account, chatId: Int) =
        TestServer.call("/api/group/member/order_scheduling_choose_user_list", owner.token, "chat_id" to chatId, "type" to 2)
            .asJsonArray.map { it.asJsonObject.get("id").asInt }.toSet()

    /** Ticks the member's row on the dispatch-member screen. */
    private fun tick(user: TestServer.Account) {
        val act = d.activity as OrderDispatchMemberSelectActivity
        // displayItems also holds items that are not users, such as letter headers, so the
        // position is looked up among all items. If the user is missing, the index is -1, no
        // holder is found and the cast throws.
        val pos = act.displayItems.indexOfFirst { it is UserListItem && it.user.id == user.id }
        (act.rvUsers.findViewHolderForAdapterPosition(pos) as GroupingSelectionViewHolder).checkBox.performClick(); d.idle()
    }

    /** Opens the room's plus drawer and clicks the group's own item there. */
    private fun plusItem(text: String) = d.click("iv_plus").clickText(text, d.view("ll_plus_drawer"))

    @Test fun dispatchAndRefundOrdersAreSentShownAndRecorded() {
        val me = TestServer.register(); val a = TestServer.register(); val b = TestServer.register()
        val chatId = group(me, a, b)
        // The 300 ms pause gives GroupInfoActivity time to load its settings before the switch is
        // tapped.
        openGroupChat(me).click("iv_more").waitFor(GroupInfoActivity::class.java).pause(300)
        // The dispatch switch, then who may dispatch: all (side bar of letters), then b removed.
        d.click("switch_order_dispatch").waitUntil(what = "switch on") { d.view<android.view.View>("ll_dispatch_members").isShown }
        d.click("ll_dispatch_add_members").waitFor(OrderDispatchMemberSelectActivity::class.java)
        d.waitUntil(what = "members") { (d.activity as OrderDispatchMemberSelectActivity).displayItems.count { it is UserListItem } == 3 }
        // btn_edit followed by confirm adds every listed member, so all three accounts become
        // dispatchers.
        d.click("btn_edit").click("btn_confirm").waitFor(GroupInfoActivity::class.java)
        assertEquals(setOf(me.id, a.id, b.id), dispatchers(me, chatId))
        d.click("ll_dispatch_remove_members").waitFor(OrderDispatchMemberSelectActivity::class.java)
        d.waitUntil(what = "dispatchers") { (d.activity as OrderDispatchMemberSelectActivity).displayItems.count { it is UserListItem } == 3 }
        // On the removal screen, ticking b and confirming leaves me and a.
        tick(b); d.click("btn_confirm").waitFor(GroupInfoActivity::class.java)
        assertEquals(setOf(me.id, a.id), dispatchers(me, chatId))

        // A dispatch, then a refund, each shown as a dispatch card.
        d.back().waitUntil(what = "dispatch bar") { d.view<android.view.View>("ll_order_dispatch_actions").isShown }
        d.click("btn_order_dispatch").waitFor(OrderSchedulingActivity::class.java)
        // Blank and whitespace-only lines are dropped and the names are trimmed, so this input
        // counts 2 accounts. At a price of 5, the total is 5 × 2 = 10.00.
        d.type("etOrderPrice", "5").type("etOrderAccounts", "acc1\n\n acc2 \n")
        assertEquals("单价：5.00  账号数量：2  总价：10.00", d.text("tvOrderSummary"))
        d.click("btnOrderSend").waitFor(GroupChatActivity::class.java)
        // The chat card shows unit price, count and total without decimals.
        d.waitUntil(what = "dispatch card") { "单价5 数量2 总价10" in d.screenTexts() }
        plusItem("退单").waitFor(OrderSchedulingActivity::class.java)
        assertEquals("", d.text("etOrderPrice"))  // the cached price is kept per type
        // One account at a price of 3 gives the refund card "单价3 数量1 总价3".
        d.type("etOrderPrice", "3").type("etOrderAccounts", "acc1").click("btnOrderSend").waitFor(GroupChatActivity::class.java)
        d.waitUntil(what = "refund card") { "单价3 数量1 总价3" in d.screenTexts() && "退单" in d.screenTexts() }
        plusItem("派单").waitFor(OrderSchedulingActivity::class.java)
        // The dispatch form still holds the price 5 entered for the earlier dispatch.
        assertEquals("5", d.text("etOrderPrice"))
        // Cancel returns to the chat without sending, so only two records exist afterwards.
        d.click("btnOrderCancel").waitFor(GroupChatActivity::class.java)

        // The records: both, none from tomorrow on, both again after a reset.
        plusItem("派单详情").waitFor(OrderDispatchDetailActivity::class.java)
        // Reads the record adapter again on each call, so it reflects the latest filter.
        fun recordCount() = (rows("rvRecords").adapter as ChatHistoryDateRecordAdapter).items.size
        d.waitUntil(what = "records") { recordCount() == 2 }
        d.click("tvStart")
        val picker = ShadowDialog.getLatestDialog()!!
        // The picker's value is moved one step forward, so the start of the range falls after the
        // records made earlier in the test.
        picker.findViewById<android.widget.NumberPicker>(d.id("datePicker")).apply { value += 1 }
        picker.findViewById<android.view.View>(d.id("btnConfirm")).performClick()
        d.waitUntil(what = "filtered") { recordCount() == 0 }
        // Reset clears the start filter, so both records show again.
        d.click("btnReset").waitUntil(what = "reset") { recordCount() == 2 }
    }

    @Test fun aMemberWithoutPermissionIsRefused() {
        val owner = TestServer.register(); val me = TestServer.register()
        val chatId = group(owner, me)
        // The owner switches dispatching on (type 1) without making [me] a dispatcher.
        TestServer.call("/api/group/member/order_scheduling_switch", owner.token, "chat_id" to chatId, "type" to 1)
        // The dispatch bar shows even for members without permission, so the refusal has to come
        // from the tap itself.
        openGroupChat(me).waitUntil(what = "dispatch bar") { d.view<android.view.View>("ll_order_dispatch_actions").isShown }
        d.click("btn_order_dispatch").waitUntil(what = "refusal") { org.robolectric.shadows.ShadowToast.showedToast("没有派单权限") }
        // Besides the toast, the order form must not have been started.
        assertTrue(shadowOf(d.app).nextStartedActivity?.component?.className != OrderSchedulingActivity::class.java.name)
        // Any non-1 reply also counts as an expired login (its second condition is a blanked literal): back to login.
        d.waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity::class.java)
    }

    companion object {
        /**
         * Base64 image bytes written to pic.png as the album pick in the mass-message test.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
