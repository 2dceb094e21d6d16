// Flows against the replacement backend (stubs/server), driven with a plain OkHttp client and WebSocket only.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ServerFlowsTest {
    private data class Account(val id: Int, val token: String)

    private lateinit var server: ReplacementServer
    private val http = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
    private val sockets = mutableListOf<WebSocket>()
    private val device = "Android+Test+14+1.0.0+42"

    @Before fun setUp() { server = ReplacementServer().apply { start() } }
    @After fun tearDown() { sockets.forEach { it.close(1000, null) }; server.shutdown() }

    private fun form(vararg fields: Pair<String, Any>) =
        fields.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8") }

    /** Calls the API like NetworkManager (form body or GET) and checks the envelope; returns `data`. */
    private fun api(path: String, token: String?, body: String? = null): JsonElement {
        val req = Request.Builder().url(server.baseUrl + path).header("device", device).header("locale", "")
        if (token != null) req.header("Authorization", token)
        if (body != null) req.post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
        http.newCall(req.build()).execute().use { resp ->
            assertEquals(200, resp.code)
            val text = resp.body!!.string()
            assertFalse("WAF rule: no literal <div> in $text", text.contains("<div"))
            val obj = JsonParser.parseString(text).asJsonObject
            assertEquals(text, 1, obj.get("code").asInt)
            assertTrue(obj.get("message").isJsonPrimitive)
            return obj.get("data") ?: JsonNull.INSTANCE
        }
    }

    private fun JsonArray.byInt(key: String, value: Int) = map { it.asJsonObject }.single { it.get(key).asInt == value }

    private fun register(phone: String): Account {
        api("/api/auth/login/send_sms?phone=$phone", null)
        val code = Regex("SMS code for $phone: (\\d{6})").find(server.log.last { it.startsWith("SMS code for $phone:") })!!.groupValues[1]
        val bind = http.newCall(Request.Builder().url(server.baseUrl + "/api/auth/v2/login")
            .post(form("phone" to phone, "sms_code" to code).toRequestBody("application/x-www-form-urlencoded".toMediaType())).build())
            .execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        assertEquals(6, bind.get("code").asInt)
        val bindToken = bind.getAsJsonObject("data").get("bind_token").asString
        val login = api("/api/auth/registerBindPassword", null, form("phone" to phone, "token" to bindToken, "password" to "abc123")).asJsonObject
        assertEquals(1, login.get("is_new").asInt)
        val token = login.get("token").asString
        assertTrue(token.isNotEmpty())
        val info = api("/api/user/info", token, "").asJsonObject
        assertEquals(login.get("user_id").asInt, info.get("id").asInt)
        assertEquals(phone, info.get("phone").asString)
        for (k in listOf("name", "avatar_url", "sex", "signature", "created_at", "phone_hide")) assertTrue(k, info.get(k).isJsonPrimitive)
        assertTrue(info.get("avatar_url").asString.startsWith(server.baseUrl + "/"))
        return Account(info.get("id").asInt, token)
    }

    private fun friends(): Pair<Account, Account> {
        val a = register("13800000001")
        val b = register("13800000002")
        api("/api/friend/add", a.token, form("uid" to b.id, "source" to 1, "remark" to "Bee", "message" to "hi, I am A"))
        val request = api("/api/friend/requests", b.token, "").asJsonArray.single().asJsonObject
        assertEquals(a.id, request.get("uid").asInt)
        assertEquals(1, request.get("status").asInt)
        assertFalse(request.get("is_active").asBoolean)
        api("/api/friend/viaRequest", b.token, form("" to request.get("id").asInt)) // blank field name: "=<id>"
        return a to b
    }

    private fun connect(token: String): LinkedBlockingQueue<JsonObject> {
        val events = LinkedBlockingQueue<JsonObject>()
        sockets += http.newWebSocket(Request.Builder().url("${server.wsUrl}/chat??token=$token").header("device", "ws-device").build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { events.add(JsonObject().apply { addProperty("event", "open") }) }
                override fun onMessage(webSocket: WebSocket, text: String) { events.add(JsonParser.parseString(text).asJsonObject) }
            })
        assertEquals("open", events.poll(5, TimeUnit.SECONDS)!!.get("event").asString)
        return events
    }

    private fun nextEvent(events: LinkedBlockingQueue<JsonObject>, name: String): JsonObject {
        while (true) {
            val e = events.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no '$name' event")
            if (e.get("event").asString == name) return e
        }
    }

    private fun history(token: String, chatId: Int) = api("/api/talk/message/list", token,
        form("chat_id" to chatId, "limit" to 200, "last_id" to 0, "type" to 0, "name" to "")).asJsonObject.get("data").asJsonArray

    @Test fun smsRegistrationOfTwoUsers() {
        val a = register("13800000001")
        val b = register("13800000002")
        assertTrue(a.id != b.id && a.token != b.token)
        api("/api/auth/login/send_sms?phone=13800000001", null)
        val code = server.log.last { it.startsWith("SMS code for 13800000001:") }.substringAfter(": ").take(6)
        assertEquals(0, api("/api/auth/v2/login", null, form("phone" to "13800000001", "sms_code" to code)).asJsonObject.get("is_new").asInt)
        http.newCall(Request.Builder().url(server.baseUrl + "/api/user/info").header("Authorization", "bogus").post("".toRequestBody()).build())
            .execute().use { assertEquals(3, JsonParser.parseString(it.body!!.string()).asJsonObject.get("code").asInt) }
        nextEvent(connect("bogus"), "user_token_error")
    }

    @Test fun friendRequestAccepted() {
        val (a, b) = friends()
        val aFriends = api("/api/friend/list", a.token, "").asJsonArray
        assertEquals("Bee", aFriends.byInt("id", b.id).get("remark").asString)
        assertEquals("13800000001", api("/api/friend/list", b.token, "").asJsonArray.byInt("id", a.id).get("phone").asString)
        val seenByA = api("/api/friend/requests", a.token, "").asJsonArray.single().asJsonObject
        assertEquals(2, seenByA.get("status").asInt)
        assertTrue(seenByA.get("is_active").asBoolean)
    }

    @Test fun privateChatTextReachesReceiver() {
        val (a, b) = friends()
        val events = connect(b.token)
        sockets.last().send("""{"event":"heartbeat"}""")
        nextEvent(events, "heartbeat")
        val chatId = api("/api/talk/create", a.token, form("receiver_id" to b.id)).asJsonObject.also { assertEquals(1, it.get("type").asInt) }.get("chat_id").asInt
        val text = "hello <div>B</div>"
        val sent = api("/api/talk/send", a.token, form("chat_id" to chatId, "content" to text, "msg_type" to 1)).asJsonObject
        assertEquals(0, sent.get("is_deleted_by_receiver").asInt)
        val talk = nextEvent(events, "talk").get("content").asJsonObject
        assertEquals(chatId, talk.get("chat_id").asInt)
        assertFalse(talk.get("is_send_user").asBoolean)
        assertEquals(sent.get("id").asInt, talk.getAsJsonObject("message").get("id").asInt)
        assertEquals(a.id, talk.getAsJsonObject("send_user").get("id").asInt)
        val msg = history(b.token, chatId).byInt("id", sent.get("id").asInt)
        assertEquals(text, msg.get("content").asString)
        assertEquals(a.id, msg.get("send_id").asInt)
        assertFalse(msg.get("is_send_user").asBoolean)
        val session = api("/api/talk/list", b.token, form("limit" to 200, "page" to 1)).asJsonArray.byInt("chat_id", chatId)
        assertEquals(1, session.get("unread_num").asInt)
        assertEquals(text, session.get("last_message").asString)
        assertTrue(session.get("avatar").isJsonArray)
    }

    @Test fun fileThroughOssStoreAndFileMessage() {
        val (a, b) = friends()
        val chatId = api("/api/talk/create", a.token, form("receiver_id" to b.id)).asJsonObject.get("chat_id").asInt
        val sts = api("/api/upload/get_oss_sts_token", a.token).asJsonObject
        assertTrue(sts.get("upload_dir").asString.endsWith("/"))
        val key = sts.get("upload_dir").asString + "${System.currentTimeMillis()}_report.pdf"
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val b64 = { m: Map<String, String> -> Base64.getEncoder().encodeToString(Gson().toJson(m).toByteArray()) }
        // The Authorization header carries a fixed signature that is not computed from any secret,
        // and the replacement store still answers 200, as the assertions below require. Alibaba
        // Cloud OSS checks the signature of a header-signed request against the key's secret and
        // rejects one that does not match.
        val put = Request.Builder().url(sts.get("oss_url").asString + "/" + key)
            .header("Authorization", "OSS " + sts.get("accessKeyId").asString + ":c2lnbmF0dXJl")
            .header("x-oss-security-token", sts.get("securityToken").asString)
            .header("x-oss-callback", b64(mapOf("callbackUrl" to sts.get("callback_url").asString,
                "callbackBody" to sts.get("callback_body").asString, "callbackBodyType" to "application/x-www-form-urlencoded")))
            .header("x-oss-callback-var", b64(mapOf("x:user_id" to a.id.toString(), "x:duration" to "0", "x:maximum" to "")))
            .put(bytes.toRequestBody("application/pdf".toMediaType())).build()
        val resourceId = http.newCall(put).execute().use { resp ->
            assertEquals(200, resp.code)
            assertNotNull(resp.header("ETag"))
            assertNotNull(resp.header("x-oss-request-id"))
            val data = JsonParser.parseString(resp.body!!.string()).asJsonObject.getAsJsonObject("data")
            data.get("voice_id")?.asInt ?: data.get("id").asInt
        }
        val fileUrl = sts.get("oss_url").asString + "/" + key
        val content = Gson().toJson(mapOf("url" to fileUrl, "name" to "report.pdf", "size" to bytes.size))
        val sent = api("/api/talk/send", a.token, form("chat_id" to chatId, "content" to content, "msg_type" to 2, "association_ids" to resourceId)).asJsonObject
        val file = history(b.token, chatId).byInt("id", sent.get("id").asInt).getAsJsonObject("content_info").getAsJsonObject("file")
        assertEquals(bytes.size.toLong(), file.get("file_size").asLong)
        assertTrue(file.get("file_name").asString.endsWith("report.pdf"))
        assertTrue(file.get("file_path").asString.endsWith(".pdf"))
        http.newCall(Request.Builder().url(file.get("url").asString).build()).execute().use {
            assertEquals(200, it.code)
            assertArrayEquals(bytes, it.body!!.bytes())
        }
    }

    @Test fun groupCreatedWithAdminAndRename() {
        val a = register("13800000001")
        val b = register("13800000002")
        val c = register("13800000003")
        val created = api("/api/talk/create", a.token, form("receiver_id" to "${b.id},${c.id}")).asJsonObject
        assertEquals(2, created.get("type").asInt)
        assertEquals(3, created.get("num").asInt)
        val chatId = created.get("chat_id").asInt
        api("/api/group/member/set_manager", a.token, form("chat_id" to chatId, "user_ids" to b.id))
        api("/api/group/member/update_group_name", a.token, form("chat_id" to chatId, "name" to "Night Shift"))
        val members = api("/api/group/member/user_list", c.token, form("chat_id" to chatId)).asJsonArray
        assertEquals(listOf(1, 2, 3), listOf(a, b, c).map { members.byInt("uid", it.id).get("role").asInt })
        assertEquals(1, members[0].asJsonObject.get("role").asInt)
        val session = api("/api/talk/list", c.token, form("limit" to 200, "page" to 1)).asJsonArray.byInt("chat_id", chatId)
        assertEquals("Night Shift", session.get("name").asString)
        assertEquals(2, session.get("type").asInt)
        val group = api("/api/group/list", c.token, "").asJsonArray.byInt("chat_id", chatId)
        assertEquals("Night Shift", group.get("name").asString)
        assertEquals(3, JsonParser.parseString(group.get("avatar").asString).asJsonArray.size())
        val info = api("/api/talk/info", c.token, form("chat_id" to chatId)).asJsonObject
        assertEquals(3, info.getAsJsonObject("setting").getAsJsonObject("group").get("role").asInt)
        assertEquals(0, info.get("is_deleted").asInt)
    }
}
