// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: spec §1 (auth, registration, passwords) and §2 (user profile).
package stubs.server

fun ReplacementServer.authRoutes() {
    val st = store

    fun bindToken(phone: String): Map<String, String> {
        val t = randomHex(24)
        st.bindTokens[t] = phone
        return mapOf("bind_token" to t, "expire_time" to ((System.currentTimeMillis() + 600_000) / 1000).toString())
    }
    // A phone not registered yet gets code 6 with a bind token: the app then asks for a password
    // (registerBindPassword creates the user).
    fun smsLogin(r: Req): Any {
        val phone = r.s("phone").trim()
        st.checkCode(phone, r.s("sms_code"), "login")
        return st.userByPhone(phone)?.let { st.login(it, false) } ?: json(envelope(6, "", bindToken(phone)))
    }
    api("/api/auth/login/send_sms", auth = false) { st.sendCode(it.s("phone").trim(), "login"); "" }
    api("/api/auth/v2/login", auth = false, fn = ::smsLogin)
    api("/api/auth/login", auth = false, fn = ::smsLogin)

    api("/api/auth/passwordLogin", auth = false) { r ->
        val u = st.userByPhone(r.s("phone").trim())
        if (u?.password == null || u.password != r.s("password")) fail("手机号或密码错误")
        st.login(u, false)
    }

    // One-click login: the carrier stand-in hands out access tokens "stub-token:<phone>".
    api("/api/auth/one_click_login_get_phone", auth = false) { r ->
        val access = r.s("access_token").trim()
        if (access.isEmpty()) fail("获取手机号失败")
        val phone = access.removePrefix("stub-token:").takeIf { access.startsWith("stub-token:") && it.isNotBlank() }
            ?: ("199" + (access.hashCode().toLong() and 0x7fffffff).toString().padStart(8, '0').takeLast(8))
        val token = randomHex(24)
        st.oneClick[token] = phone
        mapOf("phone" to phone, "carrier" to r.s("carrier").ifBlank { "stub" }, "token" to token)
    }
    api("/api/auth/one_click_login", auth = false) { r ->
        val phone = st.oneClick.remove(r.s("token").trim())?.takeIf { it == r.s("phone").trim() || r.s("phone").isBlank() }
            ?: fail("一键登录已失效，请重试")
        val existing = st.userByPhone(phone)
        st.login(existing ?: st.createUser(phone), existing == null)
    }
    api("/api/aliyun/verify_mobile", auth = false) { r ->
        val phone = r.s("AccessCode").removePrefix("stub-token:").takeIf { r.s("AccessCode").startsWith("stub-token:") } ?: r.s("PhoneNumber")
        mapOf("phone" to phone, "message" to if (phone == r.s("PhoneNumber")) "一致" else "不一致", "carrier" to "stub")
    }

    // Registration with a password and forgotten password, both via a bind token.
    api("/api/auth/sendSms", auth = false) { r -> st.sendCode(r.s("phone").trim(), "type" + r.s("sms_type").ifBlank { "1" }); "" }
    api("/api/auth/register", auth = false) { r -> st.checkCode(r.s("phone").trim(), r.s("sms_code"), null); bindToken(r.s("phone").trim()) }
    api("/api/auth/registerBindPassword", auth = false) { r ->
        val phone = st.bindTokens.remove(r.s("token"))?.takeIf { it == r.s("phone").trim() } ?: fail("注册凭证无效")
        if (r.s("password").length < 6) fail("密码至少6位")
        val existing = st.userByPhone(phone)
        val u = existing ?: st.createUser(phone)
        u.password = r.s("password")
        st.login(u, existing == null)
    }
    api("/api/auth/forgetPassword", auth = false) { r ->
        val phone = r.s("phone").trim()
        st.checkCode(phone, r.s("sms_code"), "type3")
        st.userByPhone(phone) ?: fail("该手机号未注册")
        bindToken(phone)
    }
    api("/api/auth/forgetPasswordUpdatePassword", auth = false) { r ->
        val phone = st.bindTokens.remove(r.s("token")) ?: fail("凭证无效或已过期")
        if (r.s("password").length < 6) fail("密码至少6位")
        (st.userByPhone(phone) ?: fail("该手机号未注册")).password = r.s("password")
        ""
    }
    api("/api/auth/refreshToken") { r -> st.login(st.user(r.uid), false) }
    api("/api/auth/logout") { r ->
        val token = r.header("authorization")?.removePrefix("Bearer ")?.trim()
        st.tokens.remove(token)
        hub.disconnect(token = token)
        ""
    }

    // ---- §2 profile ----
    api("/api/user/info") { r -> st.userJson(st.user(r.uid)) }
    api("/api/user/userInfo") { r ->
        val u = st.user(r.blank.toIntOrNull() ?: r.i("id").takeIf { it > 0 } ?: r.uid)
        val common = st.chats.values.count { it.type == 2 && !it.disbanded && r.uid in it.members && u.id in it.members }
        mapOf(
            "user" to st.userJson(u) + mapOf("status" to 1, "register_type" to 1), "relationship" to st.relationJson(r.uid, u.id),
            "labels" to emptyList<Any>(), "common_group_count" to common, "in_black" to st.blocks.containsKey(r.uid to u.id)
        )
    }
    api("/api/user/updateName") { r -> st.user(r.uid).name = r.s("user_name").trim().ifEmpty { fail("昵称不能为空") }; "" }
    // The app sends a code (1 男, 2 女, 3 保密) and shows the stored sex as it is.
    api("/api/user/updateSex") { r ->
        st.user(r.uid).sex = r.blank.ifEmpty { r.s("sex") }.let { mapOf("1" to "男", "2" to "女", "3" to "保密")[it] ?: it }; ""
    }
    api("/api/user/updateSignature") { r -> st.user(r.uid).signature = r.s("signature"); "" }
    api("/api/user/updateAvatar") { r -> st.user(r.uid).avatar = r.s("avatar_url").ifBlank { fail("头像地址不能为空") }; "" }
    api("/api/user/updatePassword") { r ->
        if (r.s("password").length < 6) fail("密码至少6位")
        st.user(r.uid).password = r.s("password"); ""
    }
    api("/api/user/updatePhoneSendCode") { r ->
        if (st.userByPhone(r.s("phone").trim()) != null) fail("该手机号已被使用")
        st.sendCode(r.s("phone").trim(), "update_phone"); ""
    }
    api("/api/user/updatePhone") { r ->
        val phone = r.s("phone").trim()
        if (st.userByPhone(phone) != null) fail("该手机号已被使用")
        st.checkCode(phone, r.s("code"), "update_phone")
        st.user(r.uid).phone = phone; ""
    }
    api("/api/user/friendQrcode") { r ->
        val key = "qr/user_${r.uid}.png"
        st.putBlob(key, qrPng("$baseUrl/api/qr/user/${r.uid}"))
        st.url(key)
    }
    api("/api/user/logout") { r -> // account deletion
        val uid = r.uid
        note("account $uid deleted (reason: ${r.s("reason")})")
        st.relations.keys.removeIf { it.first == uid || it.second == uid }
        st.requests.values.removeIf { it.from == uid || it.to == uid }
        st.blocks.keys.removeIf { it.first == uid || it.second == uid }
        st.tokens.values.removeIf { it.uid == uid }
        for (chat in st.chats.values.filter { it.type == 2 && uid in it.members }) {
            chat.members.remove(uid)
            if (chat.ownerId == uid) chat.members.values.firstOrNull()?.let { it.role = 1; chat.ownerId = it.uid } ?: run { chat.disbanded = true }
            st.pushChat(chat, "user_leave_group_chat", mapOf("chat_id" to chat.id, "uid" to uid))
        }
        st.users.remove(uid)
        hub.disconnect(uid = uid)
        ""
    }
}
