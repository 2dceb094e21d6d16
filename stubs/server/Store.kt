// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: the in-memory data model and the shared logic/views (users, chats, messages, sessions).
package stubs.server

class User(val id: Int, var phone: String, var name: String) {
    var avatar = ""
    var sex = ""
    var signature = ""
    var password: String? = null
    val createdAt = now()
    var pushChannel = ""
    var pushToken = ""
}

class Token(val uid: Int, val expiresAt: Long)
class Code(val code: String, val sentAt: Long)

/** One-way: [owner] has [friend] in their friend list. */
class Relation(val id: Int, val owner: Int, val friend: Int) {
    var remark = ""
    var describe = ""
    var top = 0
    var source = 1
    var active = 1
    val addTime = now()
}

class FriendRequest(val id: Int, val from: Int, val to: Int) {
    var message = ""
    var remark = ""
    var source = 1
    var status = 1
    var createdAt = now()
    var read = false
    val hiddenFor = mutableSetOf<Int>()
}

class Member(val uid: Int, var role: Int) { var nick = "" }

class Chat(val id: Int, val type: Int) {
    val members = LinkedHashMap<Int, Member>()
    val removed = mutableSetOf<Int>()
    var name = ""
    var ownerId = 0
    var onlyAdminUpdateName = 0
    var disbanded = false
    var notice = ""
    var noticeBy = 0
    var noticeAt = ""
    var noticeId = 0
    var minPrice = "1"
    var maxPrice = "10000"
    var dispatchOn = 0
    val dispatchers = linkedSetOf<Int>()
    val createdAt = now()
}

class Session(val id: Int, val uid: Int, val chatId: Int) {
    var top = 0
    var disturb = 0
    var unread = 0
    var visible = true
    var clearedTo = 0
    var remark = ""
    var saveBook = 2
    var noticeRead = true
}

class Msg(val id: Int, val chatId: Int, val sendId: Int, val msgType: Int, val content: String) {
    var at: String? = null
    var quoteId: Int? = null
    var assoc: String? = null
    val createdAt = now()
    var revokeTime: String? = null
    var fileId = 0
    var forwardTitle = ""
    var forwardSummary = ""
    var deletedByReceiver = 0
    val readBy = mutableSetOf<Int>()
    val voiceReadBy = mutableSetOf<Int>()
    val deletedFor = mutableSetOf<Int>()
}

class FileRec(val id: Int, val uid: Int, val name: String, val key: String, val size: Long, val mime: String) {
    var duration = 0
    var translate = ""
    var chatId = 0
    var maximum = ""
}

class Blob(val bytes: ByteArray, val mime: String) { val etag = md5Hex(bytes) }

class Grouping(val id: Int, val uid: Int, var name: String) {
    val chats = linkedSetOf<Int>()
    val createdAt = now()
    var updatedAt = createdAt
}

class Dispatch(val id: Int, val chatId: Int, val uid: Int, val type: Int, val price: String, val accounts: List<String>) {
    val createdAt = now()
}

/** All state; every route runs while holding this object's monitor. */
class Store(private val server: ReplacementServer) {
    val users = LinkedHashMap<Int, User>()
    val tokens = HashMap<String, Token>()
    val codes = HashMap<String, Code>()
    val bindTokens = HashMap<String, String>()
    val oneClick = HashMap<String, String>()
    val relations = LinkedHashMap<Pair<Int, Int>, Relation>()
    val requests = LinkedHashMap<Int, FriendRequest>()
    val blocks = LinkedHashMap<Pair<Int, Int>, String>()
    val chats = LinkedHashMap<Int, Chat>()
    val sessions = LinkedHashMap<Pair<Int, Int>, Session>()
    val messages = LinkedHashMap<Int, Msg>()
    val files = HashMap<Int, FileRec>()
    val blobs = HashMap<String, Blob>()
    val groupings = LinkedHashMap<Int, Grouping>()
    val dispatches = mutableListOf<Dispatch>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val complaints = mutableListOf<Map<String, Any?>>()
    val pcLogins = HashMap<String, Int>()
    private val seq = HashMap<String, Int>()

    fun next(kind: String, first: Int = 1): Int = ((seq[kind] ?: (first - 1)) + 1).also { seq[kind] = it }

    // ---- blobs / URLs ----
    fun putBlob(key: String, bytes: ByteArray, mime: String = mimeOf(key)): Blob = Blob(bytes, mime).also { blobs[key] = it }
    fun url(key: String) = server.baseUrl + "/" + encodePath(key)

    // ---- users, tokens, codes ----
    fun user(id: Int): User = users[id] ?: fail("用户不存在")
    fun userByPhone(phone: String) = users.values.find { it.phone == phone }

    fun createUser(phone: String): User {
        val u = User(next("user", 10001), phone, "用户" + phone.takeLast(4))
        putBlob("avatars/${u.id}.png", avatarPng(u.id))
        u.avatar = url("avatars/${u.id}.png")
        users[u.id] = u
        server.note("registered user ${u.id} phone $phone")
        return u
    }

    fun login(u: User, isNew: Boolean): Map<String, Any> {
        val token = randomHex(32)
        val expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
        tokens[token] = Token(u.id, expires)
        return mapOf("token" to token, "user_id" to u.id, "is_new" to if (isNew) 1 else 0, "expire_time" to (expires / 1000).toString())
    }

    fun uidOf(token: String?): Int? {
        val t = tokens[token?.removePrefix("Bearer ")?.trim() ?: return null] ?: return null
        return if (t.expiresAt > System.currentTimeMillis() && users.containsKey(t.uid)) t.uid else null
    }

    fun sendCode(phone: String, purpose: String) {
        if (phone.isBlank() || !phone.all { it.isDigit() }) fail("手机号格式不正确")
        val old = codes["$phone|$purpose"]
        if (old != null && System.currentTimeMillis() - old.sentAt < 10_000) fail("", 2)
        val code = (100000 + rng.nextInt(900000)).toString()
        codes["$phone|$purpose"] = Code(code, System.currentTimeMillis())
        server.note("SMS code for $phone: $code") // this exact form is read by tests (last word = code)
    }

    /** Checks and consumes a code; [purpose] null accepts a code sent for any purpose. */
    fun checkCode(phone: String, code: String, purpose: String?) {
        val key = codes.entries.find { (k, v) ->
            k.substringBefore('|') == phone && (purpose == null || k.substringAfter('|') == purpose) && v.code == code.trim() &&
                System.currentTimeMillis() - v.sentAt < 10 * 60 * 1000
        }?.key ?: fail("验证码错误或已过期")
        codes.remove(key)
    }

    // ---- views of users ----
    fun phoneHide(p: String) = if (p.length >= 7) p.take(3) + "****" + p.takeLast(4) else p

    fun userJson(u: User): Map<String, Any> = linkedMapOf(
        "id" to u.id, "phone" to u.phone, "name" to u.name, "avatar_url" to u.avatar, "sex" to u.sex,
        "signature" to u.signature, "created_at" to u.createdAt, "phone_hide" to phoneHide(u.phone)
    )

    fun rel(owner: Int, friend: Int) = relations[owner to friend]
    fun displayName(viewer: Int, u: User) = rel(viewer, u.id)?.remark?.takeIf { it.isNotBlank() } ?: u.name

    fun relationJson(viewer: Int, other: Int): Map<String, Any>? {
        val r = rel(viewer, other) ?: return null
        return linkedMapOf(
            "id" to r.id, "friend_id" to other, "remark" to r.remark, "top_up" to r.top, "pinyin_sort" to initial(users[other]?.name ?: ""),
            "is_friend" to 1, "describe" to r.describe, "add_time" to r.addTime, "add_active" to r.active, "add_source" to r.source,
            "add_info" to "", "is_deleted_by_receiver" to if (rel(other, viewer) == null) 1 else 0
        )
    }

    fun initial(name: String): String = name.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    // ---- chats and sessions ----
    fun chat(id: Int): Chat = chats[id] ?: fail("会话不存在")
    fun session(uid: Int, chatId: Int): Session = sessions.getOrPut(uid to chatId) { Session(next("session"), uid, chatId) }

    fun privateChat(a: Int, b: Int): Chat = chats.values.find { it.type == 1 && it.members.keys == setOf(a, b) }
        ?: Chat(next("chat"), 1).also { c ->
            c.members[a] = Member(a, 3); c.members[b] = Member(b, 3); chats[c.id] = c
            session(a, c.id); session(b, c.id).visible = false
        }

    fun member(chat: Chat, uid: Int): Member {
        if (chat.disbanded) fail("该群聊已解散")
        return chat.members[uid] ?: fail("你不是群成员")
    }

    fun requireAdmin(chat: Chat, uid: Int): Member = member(chat, uid).also { if (it.role > 2) fail("仅群主或管理员可操作") }
    fun requireOwner(chat: Chat, uid: Int): Member = member(chat, uid).also { if (it.role != 1) fail("仅群主可操作") }
    fun isDeleted(chat: Chat, uid: Int) = when { chat.disbanded -> 3; uid in chat.removed -> 2; else -> 0 }
    fun otherOf(chat: Chat, uid: Int) = chat.members.keys.firstOrNull { it != uid } ?: uid

    fun avatars(chat: Chat, viewer: Int): List<String> =
        if (chat.type == 1) listOfNotNull(users[otherOf(chat, viewer)]?.avatar)
        else chat.members.keys.mapNotNull { users[it]?.avatar }.take(9)

    fun chatTitle(chat: Chat, viewer: Int): String =
        if (chat.type == 1) users[otherOf(chat, viewer)]?.let { displayName(viewer, it) } ?: "已注销用户"
        else sessions[viewer to chat.id]?.remark?.takeIf { it.isNotBlank() } ?: chat.name

    fun visibleMessages(chat: Chat, viewer: Int): List<Msg> {
        val cleared = sessions[viewer to chat.id]?.clearedTo ?: 0
        return messages.values.filter { it.chatId == chat.id && it.id > cleared && viewer !in it.deletedFor }
    }

    fun sessionJson(s: Session): Map<String, Any?> {
        val chat = chat(s.chatId)
        val last = visibleMessages(chat, s.uid).lastOrNull()
        return linkedMapOf(
            "id" to s.id, "chat_id" to chat.id, "type" to chat.type, "name" to chatTitle(chat, s.uid),
            "receiver_id" to if (chat.type == 1) otherOf(chat, s.uid) else chat.id, "avatar" to avatars(chat, s.uid),
            "is_top" to s.top, "is_disturb" to s.disturb, "unread_num" to s.unread, "last_message" to (last?.let { preview(it) } ?: ""),
            "time" to (last?.createdAt ?: chat.createdAt), "msg_type" to (last?.msgType ?: 1), "last_message_id" to (last?.id ?: 0),
            "num" to chat.members.size
        )
    }

    fun createGroup(owner: Int, others: List<Int>): Chat {
        val c = Chat(next("chat"), 2)
        c.ownerId = owner
        c.members[owner] = Member(owner, 1)
        others.filter { it != owner }.forEach { user(it); c.members[it] = Member(it, 3) }
        c.name = c.members.keys.take(3).joinToString("、") { user(it).name }
        chats[c.id] = c
        c.members.keys.forEach { session(it, c.id) }
        return c
    }

    fun addMembers(chat: Chat, by: Int, ids: List<Int>, device: String?) {
        val added = ids.filter { it !in chat.members }.onEach { user(it); chat.members[it] = Member(it, 3); chat.removed -= it }
        if (added.isEmpty()) return
        added.forEach { session(it, chat.id).visible = true }
        post(chat, by, 0, "${user(by).name}邀请${added.joinToString("、") { user(it).name }}加入了群聊", device)
    }

    fun createResult(chat: Chat, uid: Int): Map<String, Any> = linkedMapOf(
        "chat_id" to chat.id, "type" to chat.type, "uid" to uid, "receiver_id" to if (chat.type == 1) otherOf(chat, uid) else chat.id,
        "name" to chatTitle(chat, uid), "id" to session(uid, chat.id).id, "num" to chat.members.size
    )

    // ---- messages ----
    /** Stores a message, updates every member's session and pushes `talk` (sender's other devices get is_send_user:true). */
    fun post(chat: Chat, from: Int, msgType: Int, content: String, device: String?, init: Msg.() -> Unit = {}): Msg {
        val m = Msg(next("msg"), chat.id, from, msgType, content).apply(init)
        if (chat.type == 1) {
            val to = otherOf(chat, from)
            m.deletedByReceiver = when {
                blocks.containsKey(to to from) -> 2
                rel(from, to) != null && rel(to, from) == null -> 1
                else -> 0
            }
            if (m.deletedByReceiver != 0) m.deletedFor += to
        }
        messages[m.id] = m
        for (uid in chat.members.keys) {
            if (uid in m.deletedFor) continue
            val s = session(uid, chat.id)
            s.visible = true
            if (uid != from && msgType != 0 && msgType != 3) s.unread++
            server.hub.push(uid, "talk", talkEvent(m, uid), skipDevice = if (uid == from) device else null)
        }
        return m
    }

    fun preview(m: Msg): String {
        if (m.revokeTime != null) return "${users[m.sendId]?.name ?: ""}撤回了一条消息"
        return when (m.msgType) {
            2 -> {
                val name = files[m.fileId]?.name ?: runCatching { gson.fromJson(m.content, Map::class.java)["name"] as String }.getOrElse { "" }
                when (mimeOf(name).substringBefore('/')) { "image" -> "[图片]"; "video" -> "[视频]"; else -> "[文件] $name" }
            }
            4 -> "[群公告] ${m.content}"
            5 -> "[聊天记录]"
            7 -> "[名片]"
            8 -> "[语音]"
            9 -> "[链接]"
            else -> m.content
        }
    }

    fun msgUser(viewer: Int, chat: Chat, uid: Int): Map<String, Any> {
        val u = users[uid]
        val nick = chat.members[uid]?.nick ?: ""
        val remark = rel(viewer, uid)?.remark ?: ""
        val name = nick.ifBlank { remark }.ifBlank { u?.name ?: "已注销用户" }
        return linkedMapOf("id" to uid, "name" to name, "remark" to remark, "nick_name" to nick, "avatar" to (u?.avatar ?: ""), "avatar_url" to (u?.avatar ?: ""))
    }

    fun fileJson(f: FileRec): Map<String, Any> {
        val u = url(f.key)
        return linkedMapOf(
            "id" to f.id, "file_name" to f.name, "base_name" to f.name.replace(Regex("^\\d{10,}_"), ""), "file_path" to u, "path" to u,
            "url" to u, "file_size" to f.size, "file_type" to f.name.substringAfterLast('.', ""), "file_duration" to f.duration, "duration" to f.duration
        )
    }

    fun contentInfo(m: Msg): Map<String, Any>? = when (m.msgType) {
        2 -> files[m.fileId]?.let { mapOf("file" to fileJson(it)) } ?: runCatching {
            val c = gson.fromJson(m.content, Map::class.java)
            val u = c["url"] as String
            mapOf("file" to linkedMapOf("id" to 0, "file_name" to (c["name"] ?: u.substringAfterLast('/')), "file_path" to u, "path" to u, "url" to u,
                "file_size" to ((c["size"] as? Number)?.toLong() ?: (c["size"] as? String)?.toLongOrNull() ?: 0L), "file_type" to u.substringAfterLast('.', "")))
        }.getOrNull()
        8 -> files[m.fileId]?.let {
            mapOf("voice" to linkedMapOf("id" to it.id, "size" to it.size, "path" to url(it.key), "mimetype" to it.mime, "duration" to it.duration, "translate" to it.translate))
        }
        5 -> mapOf("message" to mapOf("title" to m.forwardTitle, "content" to m.forwardSummary))
        else -> null
    }

    fun msgJson(m: Msg, viewer: Int): Map<String, Any?> {
        val chat = chat(m.chatId)
        val su = msgUser(viewer, chat, m.sendId)
        val mine = viewer == m.sendId
        return linkedMapOf(
            "id" to m.id, "chat_id" to m.chatId, "type" to chat.type, "msg_type" to m.msgType, "talk_type" to chat.type, "send_id" to m.sendId,
            "receiver_id" to if (chat.type == 1) otherOf(chat, m.sendId) else chat.id, "content" to m.content, "at" to m.at,
            "quote_id" to m.quoteId, "association_ids" to m.assoc, "created_at" to m.createdAt, "revoke_time" to m.revokeTime,
            "send_user_name" to su["name"], "avatar_url" to su["avatar"], "is_revoked" to (m.revokeTime != null), "is_send_user" to mine,
            "is_deleted_by_receiver" to m.deletedByReceiver,
            "is_read" to if (mine) (if (m.readBy.any { it != viewer }) 1 else 0) else (if (viewer in m.readBy) 1 else 0),
            "voice_unread" to if (m.msgType == 8 && !mine && viewer !in m.voiceReadBy) 1 else 2,
            "content_info" to contentInfo(m), "user" to su, "send_user" to su
        )
    }

    fun talkEvent(m: Msg, viewer: Int): Map<String, Any?> {
        val chat = chat(m.chatId)
        val su = msgUser(viewer, chat, m.sendId)
        val title = if (chat.type == 1) su["name"] else chatTitle(chat, viewer)
        return linkedMapOf(
            "chat_id" to chat.id, "last_message" to preview(m), "talk_type" to chat.type,
            "receiver_id" to if (chat.type == 1) otherOf(chat, m.sendId) else chat.id, "is_send_user" to (viewer == m.sendId),
            "chat_name" to title, "group_name" to if (chat.type == 2) title else null, "name" to title,
            "send_user" to su, "user" to su, "content_info" to contentInfo(m), "message" to msgJson(m, viewer)
        )
    }

    /** Pushes [event] to every current member of [chat] (optionally excluding one user). */
    fun pushChat(chat: Chat, event: String, content: Any?, except: Int? = null) =
        chat.members.keys.filter { it != except }.forEach { server.hub.push(it, event, content) }
}
