// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: spec §3 (friends, friend requests, blacklist) and the user QR payload (§12.5).
package stubs.server

fun ReplacementServer.friendRoutes() {
    val st = store
    val sourceText = mapOf(1 to "通过手机号搜索添加", 2 to "通过扫一扫添加", 3 to "通过群聊添加", 4 to "通过名片添加")

    fun requestJson(q: FriendRequest, viewer: Int): Map<String, Any?> {
        val other = st.users[if (viewer == q.from) q.to else q.from]
        return linkedMapOf(
            "id" to q.id, "uid" to q.from, "friend_uid" to q.to, "message" to q.message, "status" to q.status,
            "is_active" to (viewer == q.from), "name" to (other?.let { st.displayName(viewer, it) } ?: "已注销用户"),
            "avatar_url" to (other?.avatar ?: ""), "created_at" to q.createdAt, "source" to q.source
        )
    }

    fun applyEvent(q: FriendRequest, to: Int, active: Boolean, about: Int) {
        val u = st.users[about]
        hub.push(to, "contact_apply", mapOf("id" to q.id, "is_active" to active, "status" to q.status, "name" to (u?.name ?: ""), "avatar" to (u?.avatar ?: "")))
    }

    fun search(r: Req): Any {
        val u = if (r.form.containsKey("")) st.users[r.blank.toIntOrNull() ?: 0] else st.userByPhone(r.s("phone").trim())
        u ?: fail("用户不存在")
        return mapOf("user" to st.userJson(u) + mapOf("status" to 1, "register_type" to 1), "relationship" to st.relationJson(r.uid, u.id)?.minus("is_deleted_by_receiver"), "labels" to emptyList<Any>())
    }

    fun incoming(r: Req): FriendRequest {
        val q = st.requests[r.blank.toIntOrNull() ?: r.i("id")] ?: fail("好友申请不存在")
        if (q.to != r.uid) fail("无权处理该申请")
        return q
    }

    api("/api/friend/list") { r ->
        st.relations.values.filter { it.owner == r.uid && st.users.containsKey(it.friend) }.map { rel ->
            val u = st.user(rel.friend)
            linkedMapOf("id" to u.id, "phone" to u.phone, "avatar_url" to u.avatar, "name" to u.name, "remark" to rel.remark,
                "top_up" to rel.top, "pinyin_sort" to st.initial(rel.remark.ifBlank { u.name }))
        }
    }
    api("/api/friend/requests") { r ->
        val mine = st.requests.values.filter { (it.from == r.uid || it.to == r.uid) && r.uid !in it.hiddenFor }
        mine.filter { it.to == r.uid }.forEach { it.read = true }
        mine.sortedByDescending { it.createdAt + "%08d".format(it.id) }.map { requestJson(it, r.uid) }
    }
    api("/api/friend/unreadRequestNum") { r -> st.requests.values.count { it.to == r.uid && it.status == 1 && !it.read && r.uid !in it.hiddenFor } }
    api("/api/friend/search", fn = ::search)

    api("/api/friend/add") { r ->
        val to = st.user(r.i("uid")).id
        if (to == r.uid) fail("不能添加自己为好友")
        if (st.rel(r.uid, to) != null && st.rel(to, r.uid) != null) return@api null
        val q = st.requests.values.find { it.from == r.uid && it.to == to && it.status == 1 }
            ?: FriendRequest(st.next("request"), r.uid, to).also { st.requests[it.id] = it }
        q.message = r.s("message"); q.remark = r.s("remark"); q.source = r.i("source").takeIf { it > 0 } ?: 1
        q.createdAt = now(); q.read = false; q.hiddenFor.clear()
        applyEvent(q, to, false, r.uid)
        applyEvent(q, r.uid, true, to)
        null
    }
    api("/api/friend/requestInfo") { r ->
        val q = st.requests[r.blank.toIntOrNull() ?: r.i("id")]?.takeIf { it.from == r.uid || it.to == r.uid } ?: fail("好友申请不存在")
        val other = st.user(if (q.from == r.uid) q.to else q.from)
        val rel = st.rel(r.uid, other.id)
        mapOf(
            "user" to st.userJson(other),
            "relationship" to linkedMapOf("id" to (rel?.id ?: 0), "is_friend" to if (rel != null) 1 else 2, "remark" to (rel?.remark ?: ""),
                "describe" to (rel?.describe ?: ""), "source" to q.source, "add_source" to q.source, "add_active" to if (q.from == r.uid) 1 else 0),
            "request" to linkedMapOf("id" to q.id, "from_uid" to q.from, "to_uid" to q.to, "message" to q.message, "status" to q.status,
                "source" to q.source, "source_text" to (sourceText[q.source] ?: "其他方式添加"), "created_at" to q.createdAt),
            "source" to q.source
        )
    }
    api("/api/friend/viaRequest") { r ->
        val q = incoming(r)
        if (q.status == 3) fail("该申请已拒绝")
        q.status = 2
        st.relations.getOrPut(q.from to q.to) { Relation(st.next("relation"), q.from, q.to) }.apply { remark = q.remark; source = q.source; active = 1 }
        st.relations.getOrPut(q.to to q.from) { Relation(st.next("relation"), q.to, q.from) }.apply { source = q.source; active = 0 }
        st.privateChat(q.from, q.to)
        applyEvent(q, q.from, true, q.to)
        null
    }
    api("/api/friend/refuseRequest") { r ->
        val q = incoming(r)
        if (q.status == 1) { q.status = 3; applyEvent(q, q.from, true, q.to) }
        null
    }
    api("/api/friend/request") { r -> st.requests[r.i("id")]?.takeIf { it.from == r.uid || it.to == r.uid }?.hiddenFor?.add(r.uid); null }
    api("/api/friend/updateRemark") { r -> (st.rel(r.uid, r.i("uid")) ?: fail("对方不是你的好友")).remark = r.s("remark"); null }
    api("/api/friend/updateDescribe") { r -> (st.rel(r.uid, r.i("uid")) ?: fail("对方不是你的好友")).describe = r.s("describe"); null }
    api("/api/friend/delete") { r -> st.relations.remove(r.uid to r.i("uid")); null }
    api("/api/friend/block") { r ->
        val other = st.user(r.i("uid")).id
        if (r.i("type") == 2) st.blocks.remove(r.uid to other) else st.blocks.putIfAbsent(r.uid to other, now())
        null
    }
    api("/api/friend/block_list") { r ->
        val page = r.i("page").coerceAtLeast(1)
        val limit = r.i("limit").takeIf { it > 0 } ?: 20
        val all = st.blocks.entries.filter { it.key.first == r.uid }.mapNotNull { (k, at) ->
            val u = st.users[k.second] ?: return@mapNotNull null
            linkedMapOf("id" to u.id, "userId" to u.id, "name" to u.name, "avatarUrl" to u.avatar, "avatar_url" to u.avatar,
                "remark" to (st.rel(r.uid, u.id)?.remark ?: ""), "phone" to u.phone, "createdAt" to at, "created_at" to at)
        }
        val last = maxOf(1, (all.size + limit - 1) / limit)
        mapOf("page" to page, "lastPage" to last, "last_page" to last, "limit" to limit, "total" to all.size,
            "data" to all.drop((page - 1) * limit).take(limit))
    }

    // §12.5 QR payloads (prefix routes): raw JSON, no envelope; the caller is known when it sends its token.
    api("/api/qr/user/", auth = false) { qrPayload(it) }
    api("/api/qr/group/", auth = false) { qrPayload(it) }
}

/** GET /api/qr/user/<uid> and /api/qr/group/<chatId>?inviter=<uid>: the raw QR payloads (§12.5). */
fun ReplacementServer.qrPayload(r: Req): Any {
    val st = store
    val id = r.path.substringAfterLast('/').toIntOrNull() ?: 0
    if (r.path.startsWith("/api/qr/user/")) {
        val u = st.users[id] ?: return json(mapOf("type" to "error", "message" to "用户不存在"))
        return json(mapOf("type" to "user", "data" to mapOf("user" to st.userJson(u),
            "relationship" to mapOf("is_friend" to if (r.uid != 0 && st.rel(r.uid, u.id) != null) 1 else 2))))
    }
    val chat = st.chats[id]?.takeIf { it.type == 2 && !it.disbanded } ?: return json(mapOf("type" to "error", "message" to "群聊不存在"))
    return json(mapOf("type" to "group", "data" to linkedMapOf(
        "chat_id" to chat.id, "group_id" to chat.id, "share_uid" to r.i("inviter"), "name" to chat.name, "num" to chat.members.size,
        "join" to (r.uid in chat.members), "avatar" to st.avatars(chat, r.uid)
    )))
}
