// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: spec §11 (uploads, STS token, OSS callback), §5 (voice messages), §9 (feedback) and §10 (version, PC login, push, agreements).
package stubs.server

const val BUCKET = "chat"
const val APP_VERSION = "1.0.0"

/** The OSS callback body template handed out with the STS token; OSS (here: ReplacementServer.ossPut) fills the placeholders. */
const val CALLBACK_BODY = "bucket=\${bucket}&object=\${object}&etag=\${etag}&size=\${size}&mimeType=\${mimeType}" +
    "&user_id=\${x:user_id}&duration=\${x:duration}&chat_id=\${x:chat_id}&maximum=\${x:maximum}"

fun ReplacementServer.fileRoutes() {
    val st = store

    // ---- §11 uploads ----
    api("/api/user/upload") { r ->
        val part = r.file("file") ?: fail("请选择文件")
        val id = st.next("file")
        val name = part.filename!!.substringAfterLast('/').ifBlank { "file" }
        val mime = part.contentType?.takeIf { it.isNotBlank() } ?: mimeOf(name)
        val key = "uploads/$id/$name"
        st.putBlob(key, part.bytes, mime)
        st.files[id] = FileRec(id, r.uid, name, key, part.bytes.size.toLong(), mime)
        mapOf("id" to id, "path" to st.url(key))
    }
    // The access key id, secret and security token are fresh random hex strings on each call,
    // unlike a real STS service, which issues temporary credentials that the object store checks
    // on every signed request.
    api("/api/upload/get_oss_sts_token") { r ->
        linkedMapOf(
            "uid" to r.uid, "accessKeyId" to "STS.local" + randomHex(16), "accessKeySecret" to randomHex(30), "securityToken" to randomHex(64),
            "expiration" to utcIso(System.currentTimeMillis() + 3600_000), "bucket" to BUCKET, "region_id" to "local",
            "upload_dir" to "uploads/${r.uid}/", "upload_max_size" to 100L * 1024 * 1024, "oss_url" to "$baseUrl/$BUCKET",
            "callback_url" to "$baseUrl/api/upload/oss_callback", "callback_body" to CALLBACK_BODY
        )
    }
    // Called by the object store after a PUT with x-oss-callback: records the object as a file / voice resource.
    api("/api/upload/oss_callback", auth = false) { r ->
        val key = r.s("bucket") + "/" + r.s("object")
        val blob = st.blobs[key] ?: fail("对象不存在")
        val uid = r.i("user_id").takeIf { st.users.containsKey(it) } ?: fail("用户不存在")
        val f = FileRec(st.next("file"), uid, key.substringAfterLast('/'), key, blob.bytes.size.toLong(), r.s("mimeType").ifBlank { blob.mime })
        f.duration = r.i("duration"); f.chatId = r.i("chat_id"); f.maximum = r.s("maximum")
        st.files[f.id] = f
        mapOf("id" to f.id, "voice_id" to f.id)
    }

    // ---- §5 voice ----
    fun voiceMsg(r: Req): Pair<Msg, FileRec> {
        val m = st.messages[r.i("message_id")]?.takeIf { it.msgType == 8 } ?: fail("语音消息不存在")
        val chat = st.chat(m.chatId)
        if (r.uid !in chat.members && r.uid !in chat.removed) fail("无权访问该消息")
        return m to (st.files[m.fileId] ?: fail("语音文件不存在"))
    }
    api("/api/talk/v2/send_voice") { r ->
        val chat = st.chat(r.i("chat_id"))
        if (chat.type == 2) st.member(chat, r.uid) else if (r.uid !in chat.members) fail("无权访问该会话")
        val f = st.files[r.i("voice_id")]?.takeIf { it.uid == r.uid } ?: fail("语音文件不存在")
        val m = st.post(chat, r.uid, 8, st.url(f.key), r.device) { fileId = f.id; assoc = f.id.toString() }
        linkedMapOf("id" to m.id, "message_id" to m.id, "chat_id" to chat.id, "is_deleted_by_receiver" to m.deletedByReceiver, "can_relay" to 1)
    }
    api("/api/talk/message/voice_message") { r ->
        val (m, f) = voiceMsg(r)
        val u = st.url(f.key)
        linkedMapOf("id" to f.id, "message_id" to m.id, "url" to u, "voice_url" to u, "path" to u, "duration" to f.duration,
            "file_size" to f.size, "is_read" to if (r.uid == m.sendId || r.uid in m.voiceReadBy) 1 else 0, "text" to f.translate, "created_at" to m.createdAt)
    }
    api("/api/talk/message/voice_message_read") { r -> voiceMsg(r).first.voiceReadBy += r.uid; "" }
    api("/api/talk/message/voice_translate") { r ->
        val (_, f) = voiceMsg(r)
        if (f.size == 0L) fail("", 2)
        // No speech engine here: the text is derived from the stored recording (duration, size, checksum).
        val text = f.translate.ifBlank { "语音消息：时长${f.duration}秒，大小${(f.size + 1023) / 1024}KB，指纹${st.blobs[f.key]?.etag?.take(6) ?: "-"}" }
        mapOf("translate" to text)
    }
    api("/api/talk/message/voice_translate_report") { r -> voiceMsg(r).second.translate = r.s("translate"); null }

    // ---- §9 feedback ----
    api("/api/feedback/submit") { r ->
        if (r.s("desc").isBlank()) fail("请填写反馈内容")
        st.feedback += linkedMapOf("uid" to r.uid, "desc" to r.s("desc"), "phone" to r.s("phone"), "image_urls" to r.s("image_urls"),
            "type" to r.i("type"), "created_at" to now())
        note("feedback from ${r.uid}: ${r.s("desc")}")
        ""
    }

    // ---- §10 version, PC login, push token, agreements ----
    api("/api/index/version/check", auth = false) { r ->
        val current = r.device?.split('+')?.getOrNull(3)?.takeIf { it.isNotBlank() } ?: r.s("version").ifBlank { APP_VERSION }
        fun parts(v: String) = v.split('.').map { it.toIntOrNull() ?: 0 }
        val newer = parts(APP_VERSION).zip(parts(current)).firstOrNull { it.first != it.second }?.let { it.first > it.second } ?: false
        linkedMapOf("has_update" to newer, "is_force" to false, "version" to APP_VERSION,
            "update_content" to if (newer) "新版本 $APP_VERSION 可用" else "当前已是最新版本", "download_url" to "")
    }
    api("/api/pc/login_scan") { _ ->
        val uuid = randomHex(32)
        st.pcLogins[uuid] = 0
        mapOf("qrcode" to dataUri(qrPng("$baseUrl/api/pc/login_scan_confirm?uuid=$uuid")), "expire_seconds" to "300")
    }
    api("/api/pc/login_scan_confirm") { r ->
        if (!st.pcLogins.containsKey(r.s("uuid"))) fail("二维码已失效")
        st.pcLogins[r.s("uuid")] = r.uid
        note("pc login ${r.s("uuid")} confirmed by ${r.uid}"); null
    }
    api("/api/device/push/report") { r ->
        st.user(r.uid).apply { pushChannel = r.s("push_channel"); pushToken = r.s("push_token") }; null
    }
    fun agreement(title: String, body: String) =
        "<div class=\"agreement\"><h2>$title</h2><p>$body</p><p>更新日期：${now().take(10)}</p></div>"
    api("/api/agreement/html/privacy", auth = false) {
        agreement("隐私政策", "我们仅收集提供聊天服务所必需的信息（手机号、昵称、头像、消息内容），不会向第三方出售您的个人信息。")
    }
    api("/api/agreement/html/user", auth = false) {
        agreement("用户协议", "使用本应用即表示您同意遵守相关法律法规，不发布违法违规内容，并对账号下的行为负责。")
    }
}
