// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: spec §4 (chats, sessions, messages, forwarding, complaints).
package stubs.server

fun ReplacementServer.talkRoutes() {
    val st = store

    /** The chat, checked for the caller being able to post in it. */
    fun sendable(r: Req): Chat {
        val chat = st.chat(r.i("chat_id"))
        if (chat.type == 2) st.member(chat, r.uid) else if (r.uid !in chat.members) fail("无权访问该会话")
        return chat
    }

    /** The chat, checked for the caller having (had) access to it. */
    fun readable(r: Req): Chat {
        val chat = st.chat(r.i("chat_id"))
        if (r.uid !in chat.members && r.uid !in chat.removed && !st.sessions.containsKey(r.uid to chat.id)) fail("无权访问该会话")
        return chat
    }

    fun friendsFor(uid: Int, chat: Chat?) = st.relations.values.filter { it.owner == uid && st.users.containsKey(it.friend) }.map { rel ->
        val u = st.user(rel.friend)
        linkedMapOf("id" to u.id, "name" to u.name, "avatar_url" to u.avatar, "remark" to rel.remark, "top_up" to rel.top,
            "pinyin_sort" to st.initial(rel.remark.ifBlank { u.name }), "join_group" to if (chat != null && u.id in chat.members) 1 else 2)
    }

    api("/api/talk/list") { r ->
        val limit = r.i("limit").takeIf { it > 0 } ?: 200
        val page = r.i("page").coerceAtLeast(1)
        st.sessions.values.filter { it.uid == r.uid && it.visible && st.chats.containsKey(it.chatId) }
            .map { st.sessionJson(it) }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["is_top"] as Int }.thenByDescending { it["time"] as String })
            .drop((page - 1) * limit).take(limit)
    }

    api("/api/talk/create") { r ->
        val ids = r.ids("receiver_id").filter { it != r.uid }
        if (ids.isEmpty()) fail("请选择聊天对象")
        ids.forEach { st.user(it) }
        if (ids.size == 1) {
            val chat = st.privateChat(r.uid, ids[0])
            st.session(r.uid, chat.id).visible = true
            return@api st.createResult(chat, r.uid)
        }
        val chat = st.createGroup(r.uid, ids)
        st.post(chat, r.uid, 0, "${st.user(r.uid).name}邀请${ids.joinToString("、") { st.user(it).name }}加入了群聊", r.device)
        st.createResult(chat, r.uid)
    }

    api("/api/talk/info") { r ->
        val chat = st.chat(r.i("chat_id"))
        val s = st.sessions[r.uid to chat.id]
        val m = chat.members[r.uid]
        val group = if (chat.type == 2 && m != null && !chat.disbanded) linkedMapOf(
            "id" to chat.id, "name" to chat.name, "notice" to chat.notice, "num" to chat.members.size,
            "only_admin_update_name" to chat.onlyAdminUpdateName, "chat_name" to (s?.remark ?: ""), "remark" to m.nick,
            "role" to m.role, "save_address_book" to (s?.saveBook ?: 2)
        ) else null
        val config = if (chat.type == 2) linkedMapOf("order_scheduling_min_price" to chat.minPrice,
            "order_scheduling_max_price" to chat.maxPrice, "start_dispatch_order" to chat.dispatchOn) else null
        val schedule = if (chat.type == 2) mapOf("dispatcher_ids" to chat.dispatchers.toList(),
            "record_num" to st.dispatches.count { it.chatId == chat.id }) else null
        mapOf(
            "setting" to linkedMapOf("is_top" to (s?.top ?: 0), "is_disturb" to (s?.disturb ?: 0), "group" to group, "config" to config, "order_schedule" to schedule),
            "is_deleted" to st.isDeleted(chat, r.uid), "name" to if (chat.type == 2) chat.name else st.chatTitle(chat, r.uid)
        )
    }

    api("/api/talk/message/list") { r ->
        val chat = readable(r)
        val lastId = r.i("last_id")
        val limit = r.i("limit").takeIf { it > 0 } ?: 200
        val page = st.visibleMessages(chat, r.uid).filter { m ->
            (lastId <= 0 || m.id < lastId) && (r.i("type") <= 0 || m.msgType == r.i("type")) && (r.s("name").isBlank() || m.content.contains(r.s("name")))
        }.takeLast(limit)
        mapOf("last_message_id" to (page.firstOrNull()?.id ?: 0), "data" to page.map { st.msgJson(it, r.uid) })
    }

    api("/api/talk/send") { r ->
        val chat = sendable(r)
        val msgType = r.s("msg_type").trim().toIntOrNull() ?: 1
        val content = r.s("content")
        if (content.isBlank() && r.s("association_ids").isBlank()) fail("消息内容不能为空")
        val m = st.post(chat, r.uid, msgType, content, r.device) {
            assoc = r.s("association_ids").ifBlank { null }
            quoteId = r.i("quote_id").takeIf { it > 0 }
            at = r.s("at").ifBlank { null }
            if (msgType == 2) fileId = r.ids("association_ids").firstOrNull { st.files.containsKey(it) } ?: 0
        }
        mapOf("chat_id" to chat.id, "id" to m.id, "is_deleted_by_receiver" to m.deletedByReceiver, "can_relay" to 1)
    }

    api("/api/talk/message/revoke") { r ->
        val chat = readable(r)
        val m = st.messages[r.i("message_id")]?.takeIf { it.chatId == chat.id } ?: fail("消息不存在")
        if (m.sendId != r.uid && (chat.type == 1 || (chat.members[r.uid]?.role ?: 3) > 2)) fail("只能撤回自己的消息")
        if (m.revokeTime == null) {
            m.revokeTime = now()
            st.pushChat(chat, "talk_revoke", mapOf("chat_id" to chat.id, "message_id" to m.id))
        }
        null
    }
    api("/api/talk/message/delete") { r ->
        val chat = readable(r)
        r.ids("message_ids").mapNotNull { st.messages[it] }.filter { it.chatId == chat.id }.forEach { it.deletedFor += r.uid }
        null
    }
    api("/api/talk/message/clear_history") { r ->
        val chat = readable(r)
        st.session(r.uid, chat.id).clearedTo = st.messages.values.lastOrNull { it.chatId == chat.id }?.id ?: 0
        null
    }
    api("/api/talk/message/read") { r ->
        val chat = readable(r)
        st.session(r.uid, chat.id).unread = 0
        st.messages.values.filter { it.chatId == chat.id && it.sendId != r.uid }.forEach { it.readBy += r.uid }
        if (chat.type == 1) hub.push(st.otherOf(chat, r.uid), "talk_read", mapOf("chat_id" to chat.id, "uid" to r.uid))
        hub.push(r.uid, "read_sync", mapOf("chat_id" to chat.id), skipDevice = r.device)
        null
    }
    api("/api/talk/delete") { r -> st.session(r.uid, readable(r).id).apply { visible = false; unread = 0 }; null }
    api("/api/talk/top") { r -> st.session(r.uid, readable(r).id).top = if (r.i("top") == 1) 1 else 0; null }
    api("/api/talk/disturb") { r -> st.session(r.uid, readable(r).id).disturb = if (r.i("disturb") == 1) 1 else 0; null }

    // Forward: type 2 = one merged chat record (msg_type 5); any other type = one copy per message.
    api("/api/talk/relay_message") { r ->
        val target = sendable(r)
        val src = r.ids("ids").mapNotNull { st.messages[it] }.filter { m ->
            m.revokeTime == null && r.uid !in m.deletedFor && st.chats[m.chatId]?.let { r.uid in it.members || r.uid in it.removed } == true
        }
        if (src.isEmpty()) fail("没有可转发的消息")
        if (r.i("type") == 2) {
            val srcChat = st.chat(src.first().chatId)
            val title = if (srcChat.type == 2) "群聊的聊天记录" else "${st.user(r.uid).name}和${st.chatTitle(srcChat, r.uid)}的聊天记录"
            val records = src.map { m ->
                val su = st.msgUser(r.uid, srcChat, m.sendId)
                linkedMapOf("uid" to m.sendId, "name" to su["name"], "avatar" to su["avatar"], "msg_type" to m.msgType, "content" to m.content,
                    "created_at" to m.createdAt, "file" to st.files[m.fileId]?.let { f ->
                        mapOf("type" to if (f.mime.startsWith("image")) 1 else 2, "file_path" to st.url(f.key), "file_name" to f.name) })
            }
            st.post(target, r.uid, 5, gson.toJson(records), r.device) {
                assoc = src.joinToString(",") { it.id.toString() }
                forwardTitle = title
                forwardSummary = src.take(4).joinToString("\n") { "${st.msgUser(r.uid, srcChat, it.sendId)["name"]}: ${st.preview(it)}" }
            }
        } else src.forEach { m ->
            st.post(target, r.uid, m.msgType, m.content, r.device) {
                assoc = m.assoc; fileId = m.fileId; forwardTitle = m.forwardTitle; forwardSummary = m.forwardSummary
            }
        }
        null
    }

    api("/api/talk/single_chat_join_user") { r ->
        val chat = st.chat(r.i("chat_id")).takeIf { it.type == 1 && r.uid in it.members } ?: fail("会话不存在")
        val others = (chat.members.keys + r.ids("user_ids")).filter { it != r.uid }.distinct()
        if (others.size < 2) fail("请至少再选择一位好友")
        val group = st.createGroup(r.uid, others)
        st.post(group, r.uid, 0, "${st.user(r.uid).name}邀请${others.joinToString("、") { st.user(it).name }}加入了群聊", r.device)
        st.createResult(group, r.uid)
    }
    api("/api/talk/single_chat_join_user_choose_list") { r -> friendsFor(r.uid, st.chats[r.i("chat_id")]) }
    api("/api/group/member/add_user_list") { r -> friendsFor(r.uid, st.chats[r.i("chat_id")]) }

    api("/api/talk/complaint_type") { _ ->
        listOf("色情低俗", "欺诈骗钱", "骚扰广告", "违法犯罪", "侵犯权益", "其他").mapIndexed { i, t ->
            linkedMapOf("id" to i + 1, "title" to t, "input" to if (i == 5) 1 else 0)
        }
    }
    api("/api/talk/complaint") { r ->
        st.chat(r.i("chat_id"))
        st.complaints += linkedMapOf("uid" to r.uid, "chat_id" to r.i("chat_id"), "type" to r.i("type"), "phone" to r.s("phone"),
            "content" to r.s("content"), "images" to r.s("images").ifBlank { r.s("image") }, "created_at" to now())
        note("complaint from ${r.uid} about chat ${r.i("chat_id")} (type ${r.i("type")})")
        null
    }
}
