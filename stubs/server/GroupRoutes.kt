// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: spec §6 (groups, roles, notices, QR join), §7 (groupings, mass message) and §8 (order dispatch).
package stubs.server

import java.math.BigDecimal

fun ReplacementServer.groupRoutes() {
    val st = store

    fun group(r: Req): Chat = st.chats[r.i("chat_id")]?.takeIf { it.type == 2 } ?: fail("群聊不存在")
    fun sync(chat: Chat) = st.pushChat(chat, "chat_info_sync", mapOf("chat_id" to chat.id))
    fun name(uid: Int) = st.users[uid]?.name ?: "已注销用户"

    fun memberJson(chat: Chat, m: Member, viewer: Int): Map<String, Any> {
        val u = st.users[m.uid]
        return linkedMapOf("id" to m.uid, "uid" to m.uid, "name" to (u?.name ?: "已注销用户"), "avatar_url" to (u?.avatar ?: ""),
            "avatar" to (u?.avatar ?: ""), "phone" to (u?.phone ?: ""), "remark" to m.nick, "role" to m.role,
            "is_friend" to if (st.rel(viewer, m.uid) != null) 1 else 2)
    }
    fun members(chat: Chat, viewer: Int, filter: (Member) -> Boolean = { true }) =
        chat.members.values.filter(filter).sortedBy { it.role }.map { memberJson(chat, it, viewer) }

    fun groupJson(chat: Chat, viewer: Int): Map<String, Any> {
        val s = st.session(viewer, chat.id)
        return linkedMapOf("id" to s.id, "name" to chat.name, "chat_id" to chat.id, "avatar" to gson.toJson(st.avatars(chat, viewer)),
            "num" to chat.members.size, "owner_id" to chat.ownerId, "role" to (chat.members[viewer]?.role ?: 3), "chat_name" to s.remark,
            "remark" to (chat.members[viewer]?.nick ?: ""), "notice" to chat.notice, "save_address_book" to s.saveBook,
            "is_top" to s.top, "is_disturb" to s.disturb, "only_admin_update_name" to chat.onlyAdminUpdateName)
    }

    /** Removes [uid] from the group (kicked by [by], or exit): system tip, `user_leave_group_chat` to the rest and to [uid]. */
    fun leave(chat: Chat, uid: Int, by: Int, tip: String, device: String?) {
        chat.members.remove(uid)
        chat.removed += uid
        chat.dispatchers -= uid
        st.post(chat, by, 0, tip, device)
        val event = mapOf("chat_id" to chat.id, "uid" to uid)
        st.pushChat(chat, "user_leave_group_chat", event)
        hub.push(uid, "user_leave_group_chat", event)
    }

    // ---- §6 groups ----
    api("/api/group/list") { r -> st.chats.values.filter { it.type == 2 && !it.disbanded && r.uid in it.members }.map { groupJson(it, r.uid) } }
    api("/api/group/member/user_list") { r -> group(r).let { st.member(it, r.uid); members(it, r.uid) } }
    api("/api/group/member/manager_list") { r -> group(r).let { st.member(it, r.uid); members(it, r.uid) { m -> m.role <= 2 } } }
    api("/api/group/member/set_manager") { r ->
        val chat = group(r).also { st.requireOwner(it, r.uid) }
        r.ids("user_ids").ifEmpty { r.ids("uid") }.forEach { (chat.members[it] ?: fail("该用户不是群成员")).takeIf { m -> m.role == 3 }?.role = 2 }
        sync(chat); null
    }
    api("/api/group/member/cancel_manager") { r ->
        val chat = group(r).also { st.requireOwner(it, r.uid) }
        r.ids("uid").ifEmpty { r.ids("user_ids") }.forEach { (chat.members[it] ?: fail("该用户不是群成员")).takeIf { m -> m.role == 2 }?.role = 3 }
        sync(chat); null
    }
    api("/api/group/member/update_group_name") { r ->
        val chat = group(r)
        val m = st.member(chat, r.uid)
        if (chat.onlyAdminUpdateName == 1 && m.role > 2) fail("仅群主或管理员可修改群名称")
        val newName = r.s("name").trim().ifEmpty { fail("群名称不能为空") }
        chat.name = newName
        st.post(chat, r.uid, 0, "${name(r.uid)}修改群名为“$newName”", r.device)
        sync(chat); null
    }
    api("/api/group/member/set_only_admin_update_name") { r ->
        val chat = group(r).also { st.requireAdmin(it, r.uid) }
        chat.onlyAdminUpdateName = if (r.i("update") == 1) 1 else 0
        sync(chat); null
    }
    api("/api/group/member/update_remark_name") { r -> group(r).let { st.member(it, r.uid); st.session(r.uid, it.id).remark = r.s("name").trim() }; null }
    api("/api/group/member/update_user_remark_name") { r -> group(r).let { st.member(it, r.uid).nick = r.s("name").trim(); sync(it) }; null }
    api("/api/group/member/notice") { r ->
        val chat = group(r).also { st.member(it, r.uid) }
        linkedMapOf("id" to chat.noticeId, "name" to if (chat.noticeBy > 0) name(chat.noticeBy) else "", "avatar" to (st.users[chat.noticeBy]?.avatar ?: ""),
            "notice" to chat.notice, "created_at" to chat.noticeAt)
    }
    api("/api/group/member/publish_notice") { r ->
        val chat = group(r).also { st.requireAdmin(it, r.uid) }
        chat.notice = r.s("notice")
        chat.noticeBy = r.uid; chat.noticeAt = now(); chat.noticeId = st.next("notice")
        chat.members.keys.filter { it != r.uid }.forEach { st.session(it, chat.id).noticeRead = false }
        st.post(chat, r.uid, 4, chat.notice, r.device)
        st.pushChat(chat, "group_notice", mapOf("chat_id" to chat.id, "notice" to chat.notice)); null
    }
    api("/api/group/member/notice_read") { r -> group(r).let { st.member(it, r.uid); st.session(r.uid, it.id).noticeRead = true }; null }
    api("/api/group/member/qrcode") { r ->
        val chat = group(r).also { st.member(it, r.uid) }
        mapOf("qrcode" to dataUri(qrPng("$baseUrl/api/qr/group/${chat.id}?inviter=${r.uid}")),
            "expire_time" to timeAt(System.currentTimeMillis() + 7L * 24 * 3600 * 1000))
    }
    api("/api/group/scan_join") { r ->
        val chat = group(r)
        if (chat.disbanded) fail("该群聊已解散")
        if (r.uid !in chat.members) {
            chat.members[r.uid] = Member(r.uid, 3)
            chat.removed -= r.uid
            st.session(r.uid, chat.id).visible = true
            val by = st.users[r.i("inviter")]?.let { "通过扫描${it.name}分享的二维码" } ?: ""
            st.post(chat, r.uid, 0, "${name(r.uid)}${by}加入了群聊", r.device)
        }
        mapOf("chat_id" to chat.id)
    }
    api("/api/group/member/add_user") { r ->
        val ids = r.ids("user_ids").filter { it != r.uid }.ifEmpty { fail("请选择要邀请的好友") }
        val chat = if (r.i("chat_id") > 0) group(r).also { st.member(it, r.uid); st.addMembers(it, r.uid, ids, r.device) }
        else st.createGroup(r.uid, ids).also { st.post(it, r.uid, 0, "${name(r.uid)}邀请${ids.joinToString("、") { id -> name(id) }}加入了群聊", r.device) }
        st.createResult(chat, r.uid)
    }
    api("/api/group/member/del_user") { r ->
        val chat = group(r)
        val me = st.requireAdmin(chat, r.uid)
        for (uid in r.ids("user_ids").ifEmpty { r.ids("user_id") }) {
            val m = chat.members[uid] ?: continue
            if (uid == r.uid || m.role <= me.role) fail("不能移除该成员")
            leave(chat, uid, r.uid, "${name(r.uid)}将${name(uid)}移出了群聊", r.device)
        }
        null
    }
    api("/api/group/member/save_address_book") { r ->
        group(r).let { st.member(it, r.uid); st.session(r.uid, it.id).saveBook = if (r.i("save_address_book") == 1) 1 else 2 }; null
    }
    api("/api/group/member/exit") { r ->
        val chat = group(r)
        if (st.member(chat, r.uid).role == 1) fail("群主请先转让群主再退出")
        leave(chat, r.uid, r.uid, "${name(r.uid)}退出了群聊", r.device)
        st.session(r.uid, chat.id).visible = false; null
    }
    api("/api/group/member/transfer_group_leader") { r ->
        val chat = group(r)
        val me = st.requireOwner(chat, r.uid)
        val target = chat.members[r.i("uid")]?.takeIf { it.uid != r.uid } ?: fail("该用户不是群成员")
        me.role = 3; target.role = 1; chat.ownerId = target.uid
        st.post(chat, r.uid, 0, "${name(r.uid)}已将群主转让给${name(target.uid)}", r.device)
        sync(chat); null
    }
    api("/api/group/member/disband_group") { r ->
        val chat = group(r).also { st.requireOwner(it, r.uid) }
        st.post(chat, r.uid, 0, "群主已解散该群聊", r.device)
        chat.disbanded = true
        sync(chat); null
    }

    // ---- §7 groupings ----
    fun grouping(uid: Int, id: Int) = st.groupings[id]?.takeIf { it.uid == uid } ?: fail("分组不存在")
    fun groupingJson(g: Grouping, isAdd: Int?) = linkedMapOf("id" to g.id, "uid" to g.uid, "name" to g.name,
        "group_num" to g.chats.count { st.chats[it]?.disbanded == false }, "is_add" to isAdd, "created_at" to g.createdAt, "updated_at" to g.updatedAt)

    api("/api/group/chat/create") { r ->
        val g = Grouping(st.next("grouping"), r.uid, r.s("name").trim().ifEmpty { fail("分组名称不能为空") })
        st.groupings[g.id] = g
        groupingJson(g, null)
    }
    api("/api/group/chat/list") { r ->
        val gid = r.i("group_id")
        st.groupings.values.filter { it.uid == r.uid && it.name.contains(r.s("name")) }
            .map { groupingJson(it, if (gid > 0) (if (gid in it.chats) 1 else 2) else null) }
    }
    api("/api/group/chat/group_list") { r ->
        // The grouping id has a blank query name in the client, so it arrives glued onto limit: "limit=100<id>".
        val limitRaw = r.s("limit")
        val glued = limitRaw.startsWith("100") && limitRaw.length > 3
        val id = r.i("id").takeIf { it > 0 } ?: r.i("group_id").takeIf { it > 0 } ?: if (glued) limitRaw.drop(3).toIntOrNull() ?: 0 else 0
        val limit = if (glued) 100 else limitRaw.toIntOrNull()?.takeIf { it > 0 } ?: 100
        val page = r.i("page").coerceAtLeast(1)
        val all = grouping(r.uid, id).chats.mapNotNull { st.chats[it]?.takeIf { c -> !c.disbanded } }.map { c ->
            linkedMapOf("id" to c.id, "name" to st.chatTitle(c, r.uid), "avatars" to gson.toJson(st.avatars(c, r.uid)), "chat_id" to c.id, "member_count" to c.members.size)
        }
        mapOf("page" to page, "last_page" to maxOf(1, (all.size + limit - 1) / limit), "limit" to limit, "total" to all.size,
            "data" to all.drop((page - 1) * limit).take(limit))
    }
    api("/api/group/member/move_to_group_chat") { r ->
        val chat = group(r).also { st.member(it, r.uid) }
        r.ids("group_chat_ids").map { grouping(r.uid, it) }.forEach { it.chats += chat.id; it.updatedAt = now() }; null
    }
    api("/api/group/chat/remove_group") { r ->
        grouping(r.uid, r.blank.toIntOrNull() ?: r.i("id")).apply { chats -= r.ids("group_ids").toSet(); updatedAt = now() }; null
    }
    api("/api/group/chat/delete") { r -> r.ids("ids").forEach { st.groupings.remove(grouping(r.uid, it).id) }; null }
    api("/api/group/chat/edit") { r ->
        grouping(r.uid, r.blank.toIntOrNull() ?: r.i("id")).apply { name = r.s("name").trim().ifEmpty { fail("分组名称不能为空") }; updatedAt = now() }; null
    }
    api("/api/group/chat/send_message") { r ->
        val chats = r.ids("ids").flatMap { grouping(r.uid, it).chats }.distinct()
            .mapNotNull { st.chats[it]?.takeIf { c -> !c.disbanded && r.uid in c.members } }
        val images = r.ids("image_ids").mapNotNull { st.files[it] }
        if (r.s("message").isBlank() && images.isEmpty()) fail("消息内容不能为空")
        for (chat in chats) {
            if (r.s("message").isNotBlank()) st.post(chat, r.uid, 1, r.s("message"), r.device)
            images.forEach { f ->
                st.post(chat, r.uid, 2, gson.toJson(mapOf("url" to st.url(f.key), "name" to f.name, "size" to f.size)), r.device) { fileId = f.id; assoc = f.id.toString() }
            }
        }
        null
    }

    // ---- §8 order dispatch ----
    fun checkDispatcher(chat: Chat, uid: Int) {
        val m = st.member(chat, uid)
        if (chat.dispatchOn != 1) fail("派单功能未开启")
        if (m.role > 2 && uid !in chat.dispatchers) fail("没有派单权限")
    }
    fun notifyDispatch(chat: Chat) = st.pushChat(chat, "group_order_scheduling", mapOf("chat_id" to chat.id))

    api("/api/group/member/order_scheduling_permission") { r -> checkDispatcher(group(r), r.uid); null }
    api("/api/group/member/order_scheduling_switch") { r ->
        val chat = group(r).also { st.requireAdmin(it, r.uid) }
        chat.dispatchOn = if (r.i("type") == 1) 1 else 0
        sync(chat); notifyDispatch(chat); null
    }
    api("/api/group/member/order_scheduling_choose_user_list") { r ->
        val chat = group(r).also { st.member(it, r.uid) }
        chat.members.values.filter { r.i("type") != 2 || it.uid in chat.dispatchers }.sortedBy { it.role }.map { m ->
            memberJson(chat, m, r.uid) - "uid" - "avatar" + ("is_selected" to if (m.uid in chat.dispatchers) 1 else 0)
        }
    }
    api("/api/group/member/order_scheduling_choose_user") { r ->
        val chat = group(r).also { st.requireAdmin(it, r.uid) }
        chat.dispatchers += r.ids("user_ids").filter { it in chat.members }
        notifyDispatch(chat); null
    }
    api("/api/group/member/order_scheduling_remove_user") { r ->
        val chat = group(r).also { st.requireAdmin(it, r.uid) }
        chat.dispatchers -= r.ids("user_ids").toSet()
        notifyDispatch(chat); null
    }
    api("/api/group/member/order_scheduling") { r ->
        val chat = group(r)
        checkDispatcher(chat, r.uid)
        val price = r.s("price").trim().toBigDecimalOrNull() ?: fail("请输入正确的价格")
        if (price < BigDecimal(chat.minPrice) || price > BigDecimal(chat.maxPrice)) fail("价格需在${chat.minPrice}到${chat.maxPrice}之间")
        val accounts = r.s("accounts").split(',').map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { fail("请填写账号") }
        val type = if (r.i("type") == 2) 2 else 1
        val p = price.stripTrailingZeros().toPlainString()
        st.dispatches += Dispatch(st.next("dispatch"), chat.id, r.uid, type, p, accounts)
        st.post(chat, r.uid, 1, "${if (type == 2) "退单" else "派单"}|$p|${accounts.joinToString(",")}", r.device)
        notifyDispatch(chat); null
    }
    api("/api/group/member/dispatch_order_list") { r ->
        val chat = group(r).also { st.member(it, r.uid) }
        val start = r.s("start_time").trim()
        val end = r.s("end_time").trim().let { if (it.length == 10) "$it 23:59:59" else it }
        val limit = r.i("limit").takeIf { it > 0 } ?: 20
        st.dispatches.filter { it.chatId == chat.id && (start.isEmpty() || it.createdAt >= start) && (end.isEmpty() || it.createdAt <= end) }
            .sortedByDescending { it.id }.drop((r.i("page").coerceAtLeast(1) - 1) * limit).take(limit).map { d ->
                val money = (BigDecimal(d.price) * BigDecimal(d.accounts.size)).stripTrailingZeros().toPlainString()
                linkedMapOf("id" to d.id.toString(), "type" to d.type, "order_type" to d.type, "user_name" to name(d.uid), "name" to name(d.uid),
                    "status" to 1, "price" to d.price, "num" to d.accounts.size.toString(), "money" to money,
                    "refund_num" to if (d.type == 2) d.accounts.size.toString() else "0", "refund_money" to if (d.type == 2) money else "0",
                    "created_at" to d.createdAt, "close_at" to d.createdAt)
            }
    }
}
