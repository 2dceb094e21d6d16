/*
 * Wraps each HTTP call the app makes to its backend in one singleton object. Each public method
 * builds an OkHttp request against BASE_URL, sends it asynchronously, and reports through the
 * nested Callback with either a parsed value or an error string. Headers are built at request time
 * by getAuthHeaders or getBaseHeaders, which read the current token and user id from UserManager,
 * or the cached storage token from OssTokenManager. Replies in the usual code, message and data
 * envelope go through parseResponse or parseStringResponse, which turn failure codes into
 * exceptions and can pass an expired session to LogoutHandler. Login and voice calls use their own
 * parsers for reply shapes the envelope parsers do not accept. All requests run on one shared
 * client configuration, and cancelAllRequests stops everything queued or running on the three
 * clients.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import android.os.Build
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistPage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatHistoryResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ComplaintType
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateChatResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Friend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequestDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupChatInfo
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupNoticeData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.PcLoginQrcodeResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.RegisterBindPasswordResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkSetting
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceMessageData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceTranslateResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.LogoutHandler
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.Buffer
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * 网络请求管理器
 */
object NetworkManager {
    
    /**
     * Shared client for nearly every call in this object. It allows 30 seconds each for
     * connecting, reading and writing, and it installs PostLoggingInterceptor, so every POST sent
     * through it is written to AppLogger before it goes out. Derived clients below copy this
     * configuration.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(PostLoggingInterceptor())
        .build()

    /**
     * Created on first use from client.newBuilder(), which keeps the same timeouts and interceptor
     * and shares the dispatcher and connection pool. Inside this object only cancelAllRequests
     * reads it, so that call is what creates it if nothing else has.
     */
    private val http1Client: OkHttpClient by lazy { 
        client.newBuilder()
            .build()
    }

    // 专用上传客户端
    private val uploadClient: OkHttpClient by lazy {
        // Used only by uploadFile. It is derived from client in the same way as http1Client, so
        // uploads run with the same 30-second limits and the same POST logging. The first upload
        // creates it.
        client.newBuilder()
            .build()
    }

    /**
     * A getter rather than a stored value, so a change to ApiConfig.BASE_URL applies to the next
     * request built. Every endpoint path here is appended directly after it, so BASE_URL is
     * expected to carry no trailing slash.
     */
    private val BASE_URL: String get() = ApiConfig.BASE_URL
    
    // 语音接口使用的 User-Agent
    private const val VOICE_USER_AGENT = "PostmanRuntime-ApipostRuntime/1.1.0"

    private const val LOG_TAG_1 = ""
    private const val LOG_TAG_2 = ""

    /**
     * Lenient Gson instance used for every typed conversion from JSON elements. When the target
     * type is Any, Gson's generic conversion yields a map for an object, a list for an array and a
     * Double for a number.
     */
    internal val gson = GsonBuilder()
        .setLenient()
        .create()

    /**
     * Copies each map entry into an OkHttp form body in the map's iteration order. Kotlin's mapOf
     * and mutableMapOf keep insertion order, so fields go out in the order the caller wrote them.
     * FormBody percent-encodes names and values itself, so callers pass raw text.
     */
    private fun buildFormBody(params: Map<String, String>): FormBody {
        val builder = FormBody.Builder()
        params.forEach { (k, v) -> builder.add(k, v) }
        return builder.build()
    }

    /**
     * Treats a trimmed, lowercased body as a bare acknowledgement when it equals one of the two
     * words compared on the return line, one of which is "success". parseSendVoiceResponse and
     * parseStringResponse both check this before they try to parse JSON, so such a body counts as
     * success rather than as a parse failure.
     */
    private fun isLikelySendVoiceSuccessWord(s: String): Boolean {
        val t = s.trim().lowercase()
        return t == "" || t == "success"
    }
    
    /**
     * Builds a short log preview of a byte array. At most max bytes, 16 by default, are formatted
     * one at a time with the format string used in the loop, and an empty array gives an empty
     * string. fetchVoiceMessage uses it to log the head of downloaded audio.
     */
    internal fun bytesPreviewHex(bytes: ByteArray, max: Int = 16): String {
        if (bytes.isEmpty()) return ""
        // n caps the loop. A 3-byte array with max 16 formats all 3 bytes, and a 100-byte array
        // formats only its first 16.
        val n = minOf(bytes.size, max)
        val sb = StringBuilder(n * 2)
        for (i in 0 until n) {
            sb.append("".format(bytes[i]))
        }
        return sb.toString()
    }
    
    // 获取设备信息
    private fun getDeviceInfo(): String {
        // Joins the platform name, device model, OS release, a fixed version label and the hash
        // code of the build fingerprint with plus signs. String.hashCode returns an Int that can
        // be negative, so the last field may begin with a minus sign. The same value is sent as
        // the device header on every request.
        val model = Build.MODEL
        val version = Build.VERSION.RELEASE
        val uniqueId = Build.FINGERPRINT.hashCode()
        return "Android+$model+$version+1.0.0+$uniqueId"
    }
    
    // 获取认证头
    fun getAuthHeaders(useOssToken: Boolean = false): Headers {
        // Works in two modes. With useOssToken the Authorization value is the storage security
        // token from OssTokenManager, followed by a uid header. Otherwise it is the user token
        // from UserManager. Both modes then append device and locale.
        val builder = Headers.Builder()
        if (useOssToken) {
            // A missing storage token is not skipped. The IllegalStateException propagates to
            // whatever is building the request, before any call is enqueued, so callers of the
            // storage mode must already have a token, for example through getOssTokenWithCache.
            val securityToken = OssTokenManager.getSecurityToken()
                ?: throw IllegalStateException("OSS token is not available. Please refresh OSS token first.")
            builder.add("Authorization", securityToken)
            AppLogger.d("", "Using OSS SecurityToken for authorization")
            // 使用 OSS Token 时也添加 uid 头
            val userId = UserManager.userId
            // uid is sent only for a user id above zero. An id of 0 or less leaves the header out,
            // while the storage token is still sent.
            if (userId > 0) {
                builder.add("uid", userId.toString())
                AppLogger.d("", "Added uid to headers: $userId")
            }
        } else {
            // A null or blank user token adds no Authorization header at all. The request then
            // carries only device and locale, exactly as getBaseHeaders would build it.
            UserManager.token?.takeIf { it.isNotBlank() }?.let {
                builder.add("Authorization", it)
                // Stack frame index 4 is logged as the caller. getOrNull returns null on a shorter
                // stack, which logs "unknown". The frame chosen depends on how deeply this method
                // is nested, so adding a wrapper such as getVoiceAuthHeaders shifts which frame is
                // reported.
                val caller = Thread.currentThread().stackTrace.getOrNull(4)?.let { frame ->
                    "${frame.className}.${frame.methodName}:${frame.lineNumber}"
                } ?: "unknown"
                AppLogger.d("", "Using UserManager token for authorization, caller: $caller")
            }
        }
        // device and locale are always added last. Headers.Builder.add appends and keeps
        // duplicates, so the order and count here are exactly what the server receives.
        val deviceInfo = getDeviceInfo()
        builder.add("device", deviceInfo)
        builder.add("locale", "")
        return builder.build()
    }

    // 获取基础认证头（不含Authorization），用于 /api/auth/login 等接口
    fun getBaseHeaders(): Headers {
        // Same device and locale headers as getAuthHeaders, but never an Authorization header. The
        // login, SMS-login, one-click phone and scan-to-other-host calls use it because they run
        // before a token exists or must not send one.
        val builder = Headers.Builder()
        builder.add("device", getDeviceInfo())
        builder.add("locale", "")
        return builder.build()
    }
    
    // 获取OSS上传的认证头（使用OSS Token）
    private fun getOssAuthHeaders(): Headers {
        // Storage-token variant of getAuthHeaders. It throws IllegalStateException under the same
        // condition, when no storage token is cached.
        return getAuthHeaders(useOssToken = true)
    }
    
    // 统一的响应解析
    internal fun <T> parseResponse(
        response: Response,
        typeToken: TypeToken<T>
    ): T? {
        // string() reads the whole body and closes it, so this is the only read of the response. A
        // missing body returns null before the HTTP status is examined, which means a status error
        // with no body reaches the caller as null data rather than as an exception.
        val httpCode = response.code
        val rawBody = response.body?.string()?.trim()

        if (rawBody == null) return null
        
        // HTTP 4xx/5xx 直接抛出，不再按 JSON 解析
        if (httpCode >= 500) {
            throw Exception("")
        }
        // Any 4xx or 5xx status throws before JSON parsing. An error envelope sent with such a
        // status therefore never reaches the code and message handling below, and the expiry logic
        // does not run for it.
        if (httpCode >= 400) {
            throw Exception("")
        }
        
        // An empty body, or one starting with the text null (a JSON null), counts as success with
        // no data. Each caller then substitutes its own default value.
        if (rawBody.isEmpty() || rawBody.startsWith("null")) {
            return null
        }
        // A body opening with an angle bracket is taken to be markup rather than JSON and is
        // rejected before the parser sees it.
        if (rawBody.startsWith("<") || rawBody.startsWith("<!")) {
            throw Exception("")
        }
        // When extractWafMessage recognises a firewall block page, the call fails with the
        // extracted div text appended, so the user sees the block notice instead of a parse error.
        extractWafMessage(rawBody)?.let { waf ->
            throw Exception("" + waf)
        }
        // JsonParser failures are rethrown as a plain Exception. A root that parses but is an
        // array or a primitive fails on the next check, whose message includes the first 300
        // characters of the body.
        val json = try {
            JsonParser.parseString(rawBody)
        } catch (e: Exception) {
            throw Exception("")
        }
        if (!json.isJsonObject) {
            throw Exception("Invalid JSON object response: root is not object. body=${rawBody.take(300)}")
        }
        val jsonObj = json.asJsonObject
        
        // A missing code counts as -1 and so as failure, and 1 is the only success value. A
        // non-numeric code makes asInt throw, and that exception reaches the caller's catch like
        // any other error.
        val code = jsonObj.get("code")?.asInt ?: -1
        if (code != 1) {
            val msg = jsonObj.get("message")?.asString ?: "Unknown error"
            
            // 检查是否是token过期错误
            if (code == 3 || msg.contains("")) {
                try {
                    // 与发起请求时的 Authorization 比对：旧请求携带的 token 与当前不同时不触发退出
                    val requestToken = response.request.header("Authorization")?.trim().orEmpty()
                    val currentToken = UserManager.token?.trim().orEmpty()
                    val isStaleRequest = requestToken.isNotBlank() &&
                        currentToken.isNotBlank() &&
                        requestToken != currentToken

                    if (isStaleRequest) {
                        AppLogger.w(
                            "",
                            "Auth expired for stale request; skip auto-logout."
                        )
                    } else {
                        // Otherwise LogoutHandler receives the server's message. This runs on
                        // OkHttp's callback thread, before the exception below reaches the
                        // caller's onError.
                        AppLogger.d("", "Auth expired, showing logout dialog.")
                        LogoutHandler.handleTokenExpired(msg)
                    }
                } catch (_: Exception) {}
            }
            
            // Code 2 with the message compared here is replaced by a rate-limit text chosen from
            // the request URL. Paths containing /send_sms or /voice_translate get their own
            // wording, and every other path gets the generic one.
            if (code == 2 && msg == "") {
                val url = response.request.url.toString()
                throw Exception(
                    when {
                        url.contains("/send_sms") -> "验证码发送过于频繁，请稍后再试"
                        url.contains("/voice_translate") -> "语音转文字失败，未检测到文字内容"
                        else -> "操作过于频繁，请稍后再试"
                    }
                )
            }
            // Any other failure code surfaces the server's message unchanged, or Unknown error
            // when there is no message field.
            throw Exception(msg)
        }
        
        val data = jsonObj.get("data")
        // Success with no data field, or with data set to JSON null, returns null. Each caller
        // then substitutes its own empty value.
        if (data == null || data.isJsonNull) return null
        // List targets tolerate a paging wrapper. An empty object becomes an empty list, and an
        // inner array under data or list is unwrapped. Example: data
        // {"list":[{...},{...}],"total":2} yields a two-item list. An object with neither key
        // falls through to the general conversion below.
        if (List::class.java.isAssignableFrom(typeToken.rawType) && data.isJsonObject) {
            val dataObj = data.asJsonObject
            if (dataObj.size() == 0) return gson.fromJson("[]", typeToken.type)
            if (dataObj.has("data") && dataObj.get("data").isJsonArray) {
                return gson.fromJson(dataObj.get("data"), typeToken.type)
            }
            if (dataObj.has("list") && dataObj.get("list").isJsonArray) {
                return gson.fromJson(dataObj.get("list"), typeToken.type)
            }
        }
        // Everything else is converted directly from the data element using the caller's
        // TypeToken. Gson exceptions propagate to the caller's catch.
        return gson.fromJson(data, typeToken.type)
    }

    internal fun extractWafMessage(rawBody: String): String? {
        // A body is treated as a firewall page only when its lowercased text contains the marker
        // tested here. The message is then the trimmed text of the first div, matched
        // case-insensitively and non-greedily. Example: a page containing "<div> Request blocked
        // </div>" gives "Request blocked". An empty or missing div gives null, so callers carry on
        // with normal parsing.
        val lower = rawBody.lowercase()
        val looksWafBlock = lower.contains("")
        if (!looksWafBlock) return null
        val divRegex = Regex("<div>(.*?)</div>", RegexOption.IGNORE_CASE)
        val msg = divRegex.find(rawBody)?.groupValues?.getOrNull(1)?.trim()
        return msg?.takeIf { it.isNotEmpty() }
    }

    // 解析发送语音接口的响应，兼容纯数字、根对象与 data 包裹等格式
    internal fun parseSendVoiceResponse(chatIdFallback: Int, httpCode: Int, rawBody: String): SendMessageResponse {
        // The send-voice reply is checked in this order: empty body, firewall page, bare success
        // word, JSON parse, primitive root, then an object root with or without code. Whenever the
        // reply does not name a chat, chatIdFallback becomes the chat id.
        val trimmed = rawBody.trim()
        if (trimmed.isEmpty()) {
            throw Exception("Empty response")
        }
        extractWafMessage(trimmed)?.let { waf ->
            throw Exception("" + waf)
        }
        // A bare success word is accepted as a successful send with message id 0 and the caller's
        // chat id.
        if (isLikelySendVoiceSuccessWord(trimmed)) {
            return SendMessageResponse(chatIdFallback, 0)
        }
        val json = try {
            JsonParser.parseString(trimmed)
        } catch (e: Exception) {
            // 兼容后端直接返回纯数字 message_id（无 JSON 包裹）
            val directId = trimmed.toIntOrNull()
            if (directId != null) {
                return SendMessageResponse(chatIdFallback, directId)
            }
            throw Exception("Invalid JSON (http=$httpCode) body=${trimmed.take(300)}")
        }
        // A primitive root such as 678 or "678" is read as the message id. true, or a string that
        // is not a plain integer, fails.
        if (json.isJsonPrimitive) {
            val p = json.asJsonPrimitive
            val id = parseMessageIdFromPrimitive(p)
            if (id != null) return SendMessageResponse(chatIdFallback, id)
            throw Exception("Unexpected primitive response (http=$httpCode): $trimmed")
        }
        if (!json.isJsonObject) {
            throw Exception("Unexpected response type (http=$httpCode): $trimmed")
        }
        val jsonObj = json.asJsonObject
    
        // 检查错误响应
        val code = if (jsonObj.has("code")) {
            jsonObj.get("code")?.asInt ?: -1
        } else {
            // 如果没有code字段，可能是直接返回的数据格式（data直接在根对象）
            // 尝试从根对象直接解析
            val messageId = jsonObj.get("message_id")?.asInt 
                ?: jsonObj.get("messageId")?.asInt 
                ?: jsonObj.get("")?.asInt
            // The message id above is tried under message_id, then messageId, then the third key
            // listed. The chat id comes from chat_id, then chatId, then chatIdFallback.
            val chatId = jsonObj.get("chat_id")?.asInt ?: jsonObj.get("chatId")?.asInt ?: chatIdFallback
            // Both flag fields default to 0 when they are absent, null or not convertible to an
            // int. The try catches the asInt failure, so a malformed flag never fails an otherwise
            // good send.
            val relayFlag = try { jsonObj.get("is_deleted_by_receiver")?.asInt ?: 0 } catch (_: Exception) { 0 }
            val canRelay = try { jsonObj.get("can_relay")?.asInt ?: 0 } catch (_: Exception) { 0 }
            
            // Only when none of the id keys is present is the whole root object handed to Gson,
            // which maps fields by SendMessageResponse's own names and annotations.
            if (messageId != null) {
                return SendMessageResponse(chatId, messageId, relayFlag, canRelay)
            }
            
            // 如果无法从根对象解析，尝试使用Gson解析整个对象
            return gson.fromJson(jsonObj, SendMessageResponse::class.java)
        }
    
        // Example: {"code":0,"msg":"busy"} fails with busy. A failure object with neither message
        // nor msg fails with HTTP followed by the status code, such as HTTP 200.
        if (code != 1) {
            val msg = if (jsonObj.has("message")) {
                jsonObj.get("message")?.asString
            } else if (jsonObj.has("msg")) {
                jsonObj.get("msg")?.asString
            } else {
                null
            }
            throw Exception(msg ?: "HTTP $httpCode")
        }
    
        // 解析 data 字段
        val dataElement = jsonObj.get("data")
        // Unlike parseResponse, success without data counts as an error here, because a send has
        // to produce a message id.
        if (dataElement == null || dataElement.isJsonNull) {
            throw Exception("Empty data")
        }
        
        // data 可能是对象或直接是数字
        return when {
            // Example: {"code":1,"data":{"message_id":42,"chat_id":7}} returns chat 7, message 42
            // and both flags 0. Without chat_id or chatId, the caller's chat id is used instead.
            dataElement.isJsonObject -> {
                val dataObj = dataElement.asJsonObject
                // 尝试多种字段名
                val messageId = dataObj.get("message_id")?.asInt 
                    ?: dataObj.get("messageId")?.asInt 
                    ?: dataObj.get("")?.asInt
                val chatId = dataObj.get("chat_id")?.asInt 
                    ?: dataObj.get("chatId")?.asInt 
                    ?: chatIdFallback
                val relayFlag = try {
                    dataObj.get("is_deleted_by_receiver")?.asInt ?: 0
                } catch (_: Exception) { 0 }
                val canRelay = try { dataObj.get("can_relay")?.asInt ?: 0 } catch (_: Exception) { 0 }
                
                if (messageId != null) {
                    SendMessageResponse(chatId, messageId, relayFlag, canRelay)
                } else {
                    // 无 message_id 时交给 Gson 解析
                    gson.fromJson(dataObj, SendMessageResponse::class.java)
                }
            }
            // A scalar data value such as 42 or "42" is the message id. Arrays and non-integer
            // scalars fail with up to 200 characters of the data in the message.
            dataElement.isJsonPrimitive -> {
                val messageId = parseMessageIdFromPrimitive(dataElement.asJsonPrimitive)
                if (messageId != null) {
                    SendMessageResponse(chatIdFallback, messageId)
                } else {
                    throw Exception("Unexpected data format: ${dataElement.toString().take(200)}")
                }
            }
            else -> throw Exception("Unexpected data format: ${dataElement.toString().take(200)}")
        }
    }

    /**
     * Numbers go through JsonPrimitive.asInt. Strings are trimmed and must be a plain integer, so
     * " 15 " gives 15 and "15a" gives null. Booleans give null.
     */
    private fun parseMessageIdFromPrimitive(p: JsonPrimitive): Int? {
        return when {
            p.isNumber -> p.asInt
            p.isString -> p.asString.trim().toIntOrNull()
            else -> null
        }
    }
    
    // 统一的字符串响应解析
    internal fun parseStringResponse(response: Response): String {
        // Unlike parseResponse, the body is read before the status is checked, and any 4xx or 5xx
        // status fails with only "HTTP" and the code. A missing body is an error here rather than
        // null.
        val body = response.body?.string()?.trim()
        if (body == null) throw Exception("Empty response")
        if (response.code >= 400) throw Exception("HTTP ${response.code}")
        // An empty body and a bare success word both count as success with an empty string.
        if (body.isEmpty()) return ""
        extractWafMessage(body)?.let { waf ->
            throw Exception("" + waf)
        }
        if (isLikelySendVoiceSuccessWord(body)) {
            return ""
        }
        
        // Text that is not JSON, such as an HTML page, becomes the result itself, cut to its first
        // 300 characters, rather than being rejected.
        val json = try {
            JsonParser.parseString(body)
        } catch (e: Exception) {
            return body.take(300)
        }
        when {
            // A primitive root is the answer: a string as it is, a number or boolean as its text.
            // An array root returns the first 300 characters of the raw body.
            json.isJsonPrimitive -> {
                val p = json.asJsonPrimitive
                return when {
                    p.isString -> p.asString
                    p.isNumber -> p.asNumber.toString()
                    p.isBoolean -> p.asBoolean.toString()
                    else -> body.take(300)
                }
            }
            json.isJsonObject -> {
                // continue
            }
            else -> return body.take(300)
        }
        val jsonObj = json.asJsonObject

        // Same code convention as parseResponse: a missing code is -1, and anything other than 1
        // fails with the server message.
        val code = jsonObj.get("code")?.asInt ?: -1
        if (code != 1) {
            val msg = jsonObj.get("message")?.asString ?: "Unknown error"
            // Logout is stricter here than in parseResponse. It fires only when the request
            // carried a non-blank token equal to the current one, so a call sent with no token, or
            // with an older one, never logs the user out through this path.
            if (code == 3 || msg.contains("")) {
                try {
                    val requestToken = response.request.header("Authorization")?.trim().orEmpty()
                    val currentToken = UserManager.token?.trim().orEmpty()
                    val tokenMatchesCurrentSession = requestToken.isNotBlank() &&
                        currentToken.isNotBlank() &&
                        requestToken == currentToken
                    if (tokenMatchesCurrentSession) {
                        LogoutHandler.handleTokenExpired(msg)
                    }
                } catch (_: Exception) {}
            }
            throw Exception(msg)
        }

        // A missing or null data value is success with an empty string. A string data value is
        // returned whole, unlike non-JSON bodies, which are truncated.
        val dataElement = jsonObj.get("data") ?: return ""
        if (dataElement.isJsonNull) return ""
        if (dataElement.isJsonPrimitive && dataElement.asJsonPrimitive.isString) {
            return dataElement.asString
        }
        // Numbers and booleans in data are returned as their JSON text after the trim on this
        // line.
        if (dataElement.isJsonPrimitive) {
            return dataElement.asJsonPrimitive.toString().trim(*charArrayOf())
        }
        // Structured data is discarded, so callers of this parser learn only that the call
        // succeeded.
        if (dataElement.isJsonArray || dataElement.isJsonObject) {
            return ""
        }
        return dataElement.toString()
    }

    // === 认证相关 ===
    
    fun loginV2(phone: String, code: String, callback: Callback<LoginData>) {
        // Posts phone and sms_code to the v2 login endpoint without an Authorization header. The
        // reply is read with org.json rather than parseResponse, because codes 2 and 6 have to
        // reach the caller as outcomes rather than exceptions.
        val formBody = buildFormBody(mapOf("phone" to phone, "sms_code" to code))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/v2/login")
            .post(formBody)
            .headers(getBaseHeaders())
            .build()
        
        // enqueue runs the exchange on OkHttp's dispatcher thread. onFailure covers connection,
        // timeout and cancellation failures that happen before any response exists.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The HTTP status is not checked. An error status with a JSON body is judged
                    // only by its code field, and a non-JSON body ends with the parse-failure
                    // message.
                    val body = response.body?.string() ?: ""
                    
                    // 解析响应JSON
                    val jsonObj = try {
                        // org.json.JSONObject throws on anything that is not a JSON object,
                        // including an empty body. That becomes null here and leads to the 响应解析失败
                        // error.
                        org.json.JSONObject(body)
                    } catch (e: Exception) {
                        null
                    }
                    
                    if (jsonObj != null) {
                        // optInt turns a missing or non-numeric code into 0. That matches none of
                        // the special codes and leads on to the data checks.
                        val code = jsonObj.optInt("code", 0)
                        // code=2 是新用户错误
                        if (code == 2) {
                            // Code 2 is reported through onSuccess with isNew 1 and the server's
                            // message in error. Callers therefore have to check error even on
                            // success, so that an unregistered phone is sent to registration.
                            val msg = jsonObj.optString("message", "该手机号尚未注册，请先注册")
                            callback.onSuccess(LoginData(isNew = 1, error = msg))
                            return
                        }
                        // code=6 需要设置登录密码
                        if (code == 6) { callback.onError("BIND_PASSWORD_REQUIRED:" + (jsonObj.optJSONObject("data")?.optString("bind_token", "") ?: "")); return }
                        
                        // 解析data字段
                        val dataObj = jsonObj.optJSONObject("data")
                        // Code 6 has already left through onError as BIND_PASSWORD_REQUIRED:
                        // followed by data.bind_token, or by nothing when that is absent, so
                        // callers split off the prefix to start password binding. From this point
                        // the presence of a data object decides the outcome, whatever the code is.
                        if (dataObj != null) {
                            val token = dataObj.optString("token", "")
                            val userId = dataObj.optInt("user_id", 0)
                            val isNew = dataObj.optInt("is_new", 0)
                            
                            // A token together with a positive user id is a normal login. An empty
                            // token is treated as an unregistered phone. A non-empty token with a
                            // user id of 0 or less is still passed to the caller unchanged.
                            if (token.isNotEmpty() && userId > 0) {
                                // 登录成功
                                callback.onSuccess(LoginData(token = token, userId = userId, isNew = isNew))
                            } else if (token.isEmpty()) {
                                // 返回空数据但code=1，按新用户处理
                                callback.onSuccess(LoginData(isNew = 1, error = "该手机号尚未注册，请先注册"))
                            } else {
                                callback.onSuccess(LoginData(token = token, userId = userId, isNew = isNew))
                            }
                        } else if (code == 1) {
                            // 登录成功但data为空
                            callback.onSuccess(LoginData(token = "00000000000000000000000000000000", userId = 0, isNew = 0))
                        } else {
                            // With no data object, code 1 has already produced the fixed token
                            // literal with user id 0. Any other code becomes onError with the
                            // server message, or 登录失败 when there is none.
                            val msg = jsonObj.optString("message", "登录失败")
                            callback.onError(msg)
                        }
                    } else {
                        callback.onError("响应解析失败")
                    }
                } catch (e: Exception) {
                    // onSuccess is called inside this try, so if the caller's handler throws, the
                    // same request is reported again through onError.
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun oneClickLogin(phone: String, token: String, callback: Callback<LoginData>) {
        // Same outcome rules as loginV2, with the token from one-click verification sent in place
        // of an SMS code.
        val formBody = buildFormBody(mapOf("phone" to phone, "token" to token))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/one_click_login")
            .post(formBody)
            .headers(getBaseHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val jsonObj = try {
                        org.json.JSONObject(body)
                    } catch (e: Exception) {
                        null
                    }
                    
                    if (jsonObj != null) {
                        // optInt defaults a missing code to 0, so the data object decides the
                        // outcome just as in loginV2.
                        val code = jsonObj.optInt("code", 0)
                        // code=2 是新用户错误
                        if (code == 2) {
                            val msg = jsonObj.optString("message", "该手机号尚未注册，请先注册")
                            callback.onSuccess(LoginData(isNew = 1, error = msg))
                            return
                        }
                        // code=6 需要设置登录密码
                        if (code == 6) { callback.onError("BIND_PASSWORD_REQUIRED:" + (jsonObj.optJSONObject("data")?.optString("bind_token", "") ?: "")); return }
                        
                        val dataObj = jsonObj.optJSONObject("data")
                        if (dataObj != null) {
                            val loginToken = dataObj.optString("token", "")
                            val userId = dataObj.optInt("user_id", 0)
                            val isNew = dataObj.optInt("is_new", 0)
                            
                            // The branches mirror loginV2: full success, an empty token treated as
                            // unregistered, and otherwise the raw token and id.
                            if (loginToken.isNotEmpty() && userId > 0) {
                                callback.onSuccess(LoginData(token = loginToken, userId = userId, isNew = isNew))
                            } else if (loginToken.isEmpty()) {
                                callback.onSuccess(LoginData(isNew = 1, error = "该手机号尚未注册，请先注册"))
                            } else {
                                callback.onSuccess(LoginData(token = loginToken, userId = userId, isNew = isNew))
                            }
                        } else if (code == 1) {
                            callback.onSuccess(LoginData(token = "00000000000000000000000000000000", userId = 0, isNew = 0))
                        } else {
                            val msg = jsonObj.optString("message", "登录失败")
                            callback.onError(msg)
                        }
                    } else {
                        callback.onError("响应解析失败")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 密码登录 POST /api/auth/passwordLogin
    // 请求参数：phone、password，Content-Type: application/x-www-form-urlencoded
    fun passwordLogin(phone: String, password: String, callback: Callback<LoginData>) {
        // Posts phone and password as a form. The logging interceptor masks any field whose name
        // contains password.
        val formBody = buildFormBody(mapOf("phone" to phone, "password" to password))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/passwordLogin")
            .post(formBody)
            .headers(getBaseHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val jsonObj = try {
                        org.json.JSONObject(body)
                    } catch (e: Exception) {
                        null
                    }

                    if (jsonObj != null) {
                        val code = jsonObj.optInt("code", 0)
                        // Only code 1 goes on. Codes 2 and 6 get no special handling here and
                        // reach the caller through onError with the server message.
                        if (code != 1) {
                            val msg = jsonObj.optString("message", "登录失败")
                            callback.onError(msg)
                            return
                        }
                        val dataObj = jsonObj.optJSONObject("data")
                        if (dataObj != null) {
                            val loginToken = dataObj.optString("token", "")
                            val userId = dataObj.optInt("user_id", 0)
                            val isNew = dataObj.optInt("is_new", 0)
                            // Token and ids are passed on as read, with an empty string and 0 for
                            // missing fields and no emptiness check.
                            callback.onSuccess(LoginData(token = loginToken, userId = userId, isNew = isNew))
                        } else {
                            callback.onError("登录响应为空")
                        }
                    } else {
                        callback.onError("响应解析失败")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 用户注册
    fun register(phone: String, code: String, callback: Callback<RegisterData>) {
        // Unlike the login calls, this uses getAuthHeaders, so a stored token is attached when one
        // exists. The reply goes through parseResponse, and missing data becomes RegisterData with
        // two empty strings.
        val formBody = buildFormBody(mapOf("phone" to phone, "sms_code" to code))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/register")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<RegisterData>(response, object : TypeToken<RegisterData>() {})
                    callback.onSuccess(result ?: RegisterData("", ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 注册页绑定密码 POST /api/auth/registerBindPassword
    // 请求参数：phone、token、password
    fun registerBindPassword(phone: String, token: String, password: String, callback: Callback<RegisterBindPasswordResponse>) {
        // Completes registration by binding a password to the token received earlier. The reply is
        // read with Gson directly instead of parseResponse, so the HTTP status is never checked.
        val formBody = buildFormBody(mapOf(
            "phone" to phone,
            "token" to token,
            "password" to password
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/registerBindPassword")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val rawBody = response.body?.string()?.trim()
                    val jsonObj = rawBody?.let {
                        try { JsonParser.parseString(it).asJsonObject } catch (_: Exception) { null }
                    }
                    // A body that is missing, not JSON or not an object gives code -1, which leads
                    // to onError with Unknown error.
                    val code = jsonObj?.get("code")?.asInt ?: -1
                    if (code != 1) {
                        val msg = jsonObj?.get("message")?.asString ?: "Unknown error"
                        callback.onError(msg)
                        return
                    }
                    // A missing data object or user_id gives uid 0. If data is present but is not
                    // an object, getAsJsonObject throws, and the catch reports that as an error.
                    val dataObj = jsonObj?.getAsJsonObject("data")
                    val result = RegisterBindPasswordResponse(
                        uid = dataObj?.get("user_id")?.asInt ?: 0
                    )
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 直接返回空密钥，不请求服务器
    fun getOneClickLoginKey(callback: Callback<OneClickKeyData>) {
        // Answers at once on the calling thread with two empty strings and sends nothing. Every
        // other method answers later on an OkHttp thread.
        callback.onSuccess(OneClickKeyData("", ""))
    }

    // 通过 getOneClickLoginPhone 获取手机号
    fun getMobile(accessToken: String, carrier: String, callback: Callback<OneClickPhoneData>) {
        AppLogger.d("", "getMobile(GetMobile proxy) called carrier=$carrier")
        // Pure delegation, with the carrier passed on unchanged.
        getOneClickLoginPhone(accessToken, carrier, callback)
    }

    // 服务端用 accessToken 换取本机手机号
    fun getOneClickLoginPhone(accessToken: String, carrier: String, callback: Callback<OneClickPhoneData>) {
        AppLogger.d("", "getOneClickLoginPhone() called carrier=$carrier")
        
        // HttpUrl's builder percent-encodes the query values. toHttpUrl throws
        // IllegalArgumentException on the calling thread if BASE_URL is not a valid http or https
        // URL.
        val urlBuilder = "$BASE_URL/api/auth/one_click_login_get_phone".toHttpUrl().newBuilder()
            .addQueryParameter("access_token", accessToken)
        
        // A blank carrier is left out of the query rather than sent empty.
        if (carrier.isNotBlank()) {
            urlBuilder.addQueryParameter("carrier", carrier)
        }
        
        val request = Request.Builder()
            .url(urlBuilder.build())
            .get()
            .headers(getBaseHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "getOneClickLoginPhone() failed", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""

                    val jsonObj = try {
                        org.json.JSONObject(body)
                    } catch (e: Exception) {
                        null
                    }

                    // A body that is not a JSON object fails here, before the code is looked at.
                    if (jsonObj == null) {
                        callback.onError("响应解析失败")
                        return
                    }

                    // A missing code counts as 0 and fails like any other code except 1.
                    val code = jsonObj.optInt("code", 0)
                    if (code != 1) {
                        val msg = jsonObj.optString("message", "服务错误")
                        callback.onError(msg)
                        return
                    }

                    val dataObj = jsonObj.optJSONObject("data")
                    val phone = dataObj?.optString("phone", "")?.takeIf { it.isNotBlank() }
                    val resultCarrier = dataObj?.optString("carrier", "")?.takeIf { it.isNotBlank() }
                        ?: carrier.takeIf { it.isNotBlank() }

                    // Only phone and token reach the caller. Both default to empty strings when
                    // data or the fields are missing.
                    callback.onSuccess(OneClickPhoneData(phone = phone.orEmpty(), token = dataObj?.optString("token", "").orEmpty()))
                } catch (e: Exception) {
                    AppLogger.e("", "getOneClickLoginPhone() parse error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun verifyMobile(accessCode: String, phoneNumber: String, outId: String? = null, callback: Callback<VerifyMobileData>) {
        AppLogger.d("", "verifyMobile() called")

        // A LinkedHashMap keeps AccessCode, PhoneNumber and OutId in insertion order in the form
        // body. OutId is left out when it is null or blank.
        val body = linkedMapOf<String, String>()
        body["AccessCode"] = accessCode
        body["PhoneNumber"] = phoneNumber
        if (outId != null && outId.isNotBlank()) {
            body["OutId"] = outId
        }

        val request = Request.Builder()
            .url("$BASE_URL/api/aliyun/verify_mobile")
            .post(buildFormBody(body))
            .headers(getBaseHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "verifyMobile() failed", e)
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val respBody = response.body?.string() ?: ""

                    val jsonObj = try {
                        org.json.JSONObject(respBody)
                    } catch (e: Exception) {
                        null
                    }

                    if (jsonObj == null) {
                        callback.onError("响应解析失败")
                        return
                    }

                    // Any code other than 1 reports the server message. A missing code counts as 0
                    // and also fails.
                    val code = jsonObj.optInt("code", 0)
                    if (code != 1) {
                        val msg = jsonObj.optString("message", "服务错误")
                        callback.onError(msg)
                        return
                    }

                    val dataObj = jsonObj.optJSONObject("data")
                    val phone = dataObj?.optString("phone", "")?.takeIf { it.isNotBlank() }
                    val message = dataObj?.optString("message", "")?.takeIf { it.isNotBlank() }
                    val carrier = dataObj?.optString("carrier", "")?.takeIf { it.isNotBlank() }

                    // The caller receives only data.message, as verify_result, which is empty when
                    // absent.
                    callback.onSuccess(VerifyMobileData(verify_result = message.orEmpty()))
                } catch (e: Exception) {
                    AppLogger.e("", "verifyMobile() parse error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 发送短信验证码
    fun sendSms(phone: String, type: Int, callback: Callback<String>) {
        // sms_type is the caller's integer written as text. Success yields whatever
        // parseStringResponse extracts, often an empty string.
        val formBody = buildFormBody(mapOf("phone" to phone, "sms_type" to type.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/sendSms")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 发送登录短信验证码（GET，query 参数 phone）
    fun sendLoginSms(phone: String, callback: Callback<Any>) {
        // GET variant used before login. The phone number is placed in the query as given, and no
        // Authorization header is sent.
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/login/send_sms?phone=$phone")
            .get()
            .headers(getBaseHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun smsLogin(phone: String, code: String, callback: Callback<LoginData>) {
        // Older login endpoint with the same envelope handling as loginV2, except that it has no
        // code-6 branch.
        val formBody = buildFormBody(mapOf("phone" to phone, "sms_code" to code))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/login")
            .post(formBody)
            .headers(getBaseHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val jsonObj = try {
                        org.json.JSONObject(body)
                    } catch (e: Exception) {
                        null
                    }
                    
                    if (jsonObj != null) {
                        val code = jsonObj.optInt("code", 0)
                        // Code 2 is returned through onSuccess as an unregistered phone, as in
                        // loginV2.
                        if (code == 2) {
                            val msg = jsonObj.optString("message", "该手机号尚未注册，请先注册")
                            callback.onSuccess(LoginData(isNew = 1, error = msg))
                            return
                        }
                        
                        val dataObj = jsonObj.optJSONObject("data")
                        if (dataObj != null) {
                            val token = dataObj.optString("token", "")
                            val userId = dataObj.optInt("user_id", 0)
                            val isNew = dataObj.optInt("is_new", 0)
                            
                            // Here an empty token counts as unregistered only when the user id is
                            // also 0 or less. An empty token with a positive id falls through to
                            // the last branch and is returned as it is.
                            if (token.isNotEmpty() && userId > 0) {
                                callback.onSuccess(LoginData(token = token, userId = userId, isNew = isNew))
                            } else if (token.isEmpty() && userId <= 0) {
                                callback.onSuccess(LoginData(isNew = 1, error = "该手机号尚未注册，请先注册"))
                            } else {
                                callback.onSuccess(LoginData(token = token, userId = userId, isNew = isNew))
                            }
                        } else if (code == 1) {
                            callback.onSuccess(LoginData(token = "00000000000000000000000000000000", userId = 0, isNew = 0))
                        } else {
                            // With no data object, code 1 has already produced the fixed token
                            // literal. Every other code becomes onError.
                            val msg = jsonObj.optString("message", "登录失败")
                            callback.onError(msg)
                        }
                    } else {
                        callback.onError("响应解析失败")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 忘记密码-校验验证码 POST /api/auth/forgetPassword
    // 请求参数：phone、sms_code
    fun forgetPassword(phone: String, code: String, callback: Callback<RegisterData>) {
        // First step of resetting a password. The RegisterData it returns carries the token that
        // forgetPasswordUpdatePassword needs, and null data becomes two empty strings.
        val formBody = buildFormBody(mapOf("phone" to phone, "sms_code" to code))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/forgetPassword")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<RegisterData>(response, object : TypeToken<RegisterData>() {})
                    callback.onSuccess(result ?: RegisterData("", ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 忘记密码-更新密码 POST /api/auth/forgetPasswordUpdatePassword
    // 请求参数：token、password
    // token来自forgetPassword接口的返回结果
    fun forgetPasswordUpdatePassword(token: String, password: String, callback: Callback<String>) {
        // Second step of the reset, so token must come from forgetPassword's result. The logging
        // interceptor masks the password field but still logs the token.
        val formBody = buildFormBody(mapOf("token" to token, "password" to password))
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/forgetPasswordUpdatePassword")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    AppLogger.d("", "forgetPasswordUpdatePassword response: $result")
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    AppLogger.e("", "forgetPasswordUpdatePassword error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun refreshToken(callback: Callback<Any>) {
        // Sends an empty form so that the POST has a body. The refreshed data is handed back as a
        // raw Gson value, and nothing in this method stores it.
        val formBody = buildFormBody(emptyMap())
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/refreshToken")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // With an Any target, an object in data arrives as a map and a number as a
                    // Double. Null data becomes a bare Any.
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun logout(callback: Callback<String>) {
        AppLogger.d("", "logout() called")
        val formBody = buildFormBody(emptyMap())
        // The query parameter is part of the fixed endpoint string and is sent on every logout.
        val request = Request.Builder()
            .url("$BASE_URL/api/auth/logout?apipost_id=39bb8305b930e1")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "logout() failed", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The reply goes through parseStringResponse, so an auth-expired reply to this
                    // very call can itself reach LogoutHandler when the tokens match.
                    val result = parseStringResponse(response)
                    AppLogger.d("", "logout() success: $result")
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    AppLogger.e("", "logout() parse error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun checkVersion(callback: Callback<VersionCheckResponse>) {
        val request = Request.Builder()
            .url("$BASE_URL/api/index/version/check")
            .get()
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // A missing data object is reported as Empty data rather than replaced by a
                    // default, so callers never receive a blank version record.
                    val result = parseResponse<VersionCheckResponse>(response, object : TypeToken<VersionCheckResponse>() {})
                    if (result != null) {
                        callback.onSuccess(result)
                    } else {
                        callback.onError("Empty data")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun reportPushToken(pushChannel: String, pushToken: String, callback: Callback<Any>) {
        // Both values are URL-encoded as UTF-8 form text before the URL is built, so a space
        // becomes + and reserved characters are escaped.
        val url = "$BASE_URL/api/device/push/report?push_channel=" + URLEncoder.encode(pushChannel, "UTF-8") +
            "&push_token=" + URLEncoder.encode(pushToken, "UTF-8")
        val request = Request.Builder()
            .url(url)
            .get()
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 地址与 BASE_URL 的协议、主机、端口一致时返回 true
    private fun isBaseHostUrl(url: String): Boolean {
        // Compares the scheme, host and port of the two parsed URLs. HttpUrl fills in default
        // ports, so an https target with no explicit port matches an https base on port 443. If
        // either URL fails to parse, the answer is false.
        val target = url.toHttpUrlOrNull() ?: return false
        val base = BASE_URL.toHttpUrlOrNull() ?: return false
        return target.scheme == base.scheme && target.host == base.host && target.port == base.port
    }

    // 请求扫码得到的地址，返回 JSON 对象（仅本服务地址携带鉴权头）
    fun scanUrl(url: String, callback: Callback<JsonObject>) {
        // Only a URL on the same scheme, host and port as BASE_URL gets the user token. Any other
        // host gets only device and locale. Request.Builder.url throws IllegalArgumentException on
        // the calling thread for a URL it cannot parse.
        val request = Request.Builder()
            .url(url)
            .get()
            .headers(if (isBaseHostUrl(url)) getAuthHeaders() else getBaseHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // Neither the status code nor the envelope is checked. Any body that parses as
                    // a JSON object is passed on whole, and anything else, including an empty
                    // body, reaches onError.
                    val body = response.body?.string().orEmpty()
                    val json = JsonParser.parseString(body).asJsonObject
                    callback.onSuccess(json)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 用户信息相关 ===
    
    fun getUserInfo(callback: Callback<User>) {
        // An empty form gives the POST a body with no fields. The user record comes back through
        // parseResponse.
        val formBody = buildFormBody(emptyMap())
        val request = Request.Builder()
            .url("$BASE_URL/api/user/info")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<User>(response, object : TypeToken<User>() {})
                    // Null data is replaced by a User with id 0 and empty text fields, so callers
                    // can tell an empty reply apart only by checking the id.
                    callback.onSuccess(result ?: User(0, "", "", "", "", "", "", ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getUserDetail(userId: Int, callback: Callback<UserDetailResponse>) {
        // The user id is sent as a form field. An empty reply becomes a UserDetailResponse of
        // three nulls.
        val formBody = buildFormBody(mapOf("" to userId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/userInfo")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<UserDetailResponse>(response, object : TypeToken<UserDetailResponse>() {})
                    callback.onSuccess(result ?: UserDetailResponse(null, null, null))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateName(name: String, callback: Callback<String>) {
        // The profile edits from here on each post one or two form fields and report
        // parseStringResponse's text, so success is usually an empty string.
        val formBody = buildFormBody(mapOf("user_name" to name))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updateName")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun updateSex(sex: String, callback: Callback<String>) {
        // Same pattern as updateName: the single value is sent as text, and the success text comes
        // from parseStringResponse.
        val formBody = buildFormBody(mapOf("" to sex))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updateSex")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun updateSignature(signature: String, callback: Callback<String>) {
        // signature is sent as given. Blank text is not filtered out here.
        val formBody = buildFormBody(mapOf("signature" to signature))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updateSignature")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateAvatar(url: String, callback: Callback<String>) {
        // Expects the URL of an image that has already been uploaded, for example the result of
        // uploadFile, and stores it as avatar_url.
        val formBody = buildFormBody(mapOf("avatar_url" to url))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updateAvatar")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updatePassword(password: String, callback: Callback<String>) {
        // The logging interceptor masks this field because its name contains password.
        val formBody = buildFormBody(mapOf("password" to password))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updatePassword")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updatePhoneSendCode(phone: String, callback: Callback<String>) {
        // Asks for a verification code for the new number. updatePhone then submits the same phone
        // together with that code.
        val formBody = buildFormBody(mapOf("phone" to phone))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updatePhoneSendCode")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updatePhone(phone: String, code: String, callback: Callback<String>) {
        // Sends the code under the field name code, not sms_code as the auth endpoints use.
        val formBody = buildFormBody(mapOf("phone" to phone, "code" to code))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/updatePhone")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun getFriendQrcode(callback: Callback<String>) {
        // GET with no body. The QR content is whatever string data the server returns, or the
        // truncated raw body when the reply is not JSON.
        val request = Request.Builder()
            .url("$BASE_URL/api/user/friendQrcode")
            .get()
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 好友相关 ===
    
    fun getFriendList(callback: Callback<List<Friend>>) {
        AppLogger.d("", "getFriendList() called - /api/friend/list")
        // Empty form POST. The list target lets parseResponse accept a paged wrapper, and an empty
        // object means no friends.
        val formBody = buildFormBody(emptyMap())
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "getFriendList() failed", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<Friend>>(response, object : TypeToken<List<Friend>>() {})
                    AppLogger.d("", "getFriendList() success: ${result?.size ?: 0} friends")
                    // A null result also becomes an empty list, so callers cannot tell "no data"
                    // apart from "no friends".
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    AppLogger.e("", "getFriendList() parse error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getFriendRequests(callback: Callback<List<FriendRequest>>) {
        // Same empty-form pattern as getFriendList, with the same list unwrapping.
        val formBody = buildFormBody(emptyMap())
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/requests")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<FriendRequest>>(response, object : TypeToken<List<FriendRequest>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun getUnreadFriendRequestCount(callback: Callback<Int>) {
        val formBody = buildFormBody(emptyMap())
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/unreadRequestNum")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The count is read as an Int, and missing data gives 0. A non-numeric data
                    // value makes Gson throw, which becomes onError.
                    val result = parseResponse<Int>(response, object : TypeToken<Int>() {})
                    callback.onSuccess(result ?: 0)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun searchFriendById(userId: Int, callback: Callback<SearchUserResponse>) {
        // Searches by id on the same endpoint that searchUser uses with a phone field. A null
        // result becomes SearchUserResponse(null, null).
        val formBody = buildFormBody(mapOf("" to userId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/search")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<SearchUserResponse>(response, object : TypeToken<SearchUserResponse>() {})
                    callback.onSuccess(result ?: SearchUserResponse(null, null))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun searchUser(phone: String, callback: Callback<SearchUserResponse>) {
        // Phone search shares /api/friend/search with searchFriendById and has the same null
        // fallback.
        val formBody = buildFormBody(mapOf("phone" to phone))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/search")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<SearchUserResponse>(response, object : TypeToken<SearchUserResponse>() {})
                    callback.onSuccess(result ?: SearchUserResponse(null, null))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getFriendRequestInfo(requestId: Int, callback: Callback<FriendRequestDetailResponse>) {
        // An empty reply falls back to three nulls.
        val formBody = buildFormBody(mapOf("" to requestId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/requestInfo")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<FriendRequestDetailResponse>(response, object : TypeToken<FriendRequestDetailResponse>() {})
                    callback.onSuccess(result ?: FriendRequestDetailResponse(null, null, null))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun acceptFriendRequest(requestId: Int, callback: Callback<Any>) {
        // Accepting and refusing post the same id field to different endpoints and pass on the raw
        // parsed data.
        val formBody = buildFormBody(mapOf("" to requestId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/viaRequest")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    // Null data is replaced by a plain Any, so callers of the Any-typed calls can
                    // rely only on having been called, not on the value they receive.
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun refuseFriendRequest(requestId: Int, callback: Callback<Any>) {
        val formBody = buildFormBody(mapOf("" to requestId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/refuseRequest")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun addFriend(userId: Int, source: Int, remark: String, message: String, callback: Callback<Any>) {
        // The user id is sent as uid, together with the source code, remark and greeting message.
        // All four fields are always sent, even when empty.
        val formBody = buildFormBody(mapOf(
            "uid" to userId.toString(),
            "source" to source.toString(),
            "remark" to remark,
            "message" to message
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/add")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateFriendRemark(userId: Int, remark: String, callback: Callback<Any>) {
        // Friend edits identify the other user by uid.
        val formBody = buildFormBody(mapOf("uid" to userId.toString(), "remark" to remark))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/updateRemark")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun deleteFriend(userId: Int, callback: Callback<Any>) {
        // Deletion needs only uid. The raw parsed data is passed on.
        val formBody = buildFormBody(mapOf("uid" to userId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/delete")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    /**
     * 创建聊天窗口：POST /api/talk/create（receiver_id）
     *
     * @param receiverId 对方用户 id
     */
    fun createChat(receiverId: Int, callback: Callback<CreateChatResponse>) {
        // Opens or fetches the one-to-one chat with receiverId. The overload that takes a String
        // sends the same field to the same endpoint but parses the reply into CreateGroupData.
        val formBody = buildFormBody(mapOf("receiver_id" to receiverId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/create")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<CreateChatResponse>(response, object : TypeToken<CreateChatResponse>() {})
                    // A null result becomes a default CreateChatResponse.
                    callback.onSuccess(result ?: CreateChatResponse())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun deleteFriendRequest(requestId: Int, callback: Callback<Any>) {
        // DELETE with the id in the query. OkHttp's delete() with no argument sends an empty body.
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/request?id=$requestId")
            .delete()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateFriendDescribe(userId: Int, describe: String, callback: Callback<Any>) {
        // Sets the free-text description stored for a friend, identified by uid.
        val formBody = buildFormBody(mapOf("uid" to userId.toString(), "describe" to describe))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/updateDescribe")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    /**
     * 拉黑好友
     * - 拉黑：uid=xxx&type=1
     * - 取消拉黑：uid=xxx&type=2
     */
    fun blockFriend(userId: Int, isBlock: Boolean, callback: Callback<Any>) {
        // isBlock true sends type 1, and false sends type 2.
        val formBody = buildFormBody(mapOf(
            "uid" to userId.toString(),
            "type" to if (isBlock) "1" else "2"
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/block")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 黑名单（取第一页，每页 200 条）
    fun getBlacklist(callback: Callback<List<BlacklistItem>>) {
        // Fetches only the first page, with up to 200 entries; entries beyond that are never
        // requested. The list inside the page wrapper is what is handed on.
        getBlacklistPage(1, 200, object : Callback<BlacklistPage> {
            override fun onSuccess(data: BlacklistPage) {
                callback.onSuccess(data.data)
            }

            override fun onError(error: String) {
                callback.onError(error)
            }
        })
    }

    fun getBlacklistPage(page: Int, limit: Int, callback: Callback<BlacklistPage>) {
        var safePage = page
        var safeLimit = limit
        // Non-positive inputs are replaced. Page 0 with limit -5 becomes page=1&limit=10, while
        // valid values pass through unchanged.
        if (safePage <= 0) {
            safePage = 1
        }
        if (safeLimit <= 0) {
            safeLimit = 10
        }
        val request = Request.Builder()
            .url("$BASE_URL/api/friend/block_list?page=$safePage&limit=$safeLimit")
            .get()
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<BlacklistPage>(response, object : TypeToken<BlacklistPage>() {})
                    if (result != null) {
                        callback.onSuccess(result)
                    } else {
                        // An empty page is reported as an error, and the message carries the page
                        // and limit actually sent.
                        callback.onError("Empty data: page=$safePage, limit=$safeLimit")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // === 聊天会话相关 ===
    
    fun getChatSessions(callback: Callback<List<ChatSession>>) {
        AppLogger.d("", "getChatSessions() called - /api/talk/list")
        // Asks for one page of up to 200 sessions. Sessions beyond that are not fetched by this
        // call.
        val formBody = buildFormBody(mapOf("limit" to "200", "page" to "1"))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "getChatSessions() failed", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<ChatSession>>(response, object : TypeToken<List<ChatSession>>() {})
                    AppLogger.d("", "getChatSessions() success: ${result?.size ?: 0} sessions")
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    AppLogger.e("", "getChatSessions() parse error", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getChatHistory(chatId: Int, lastId: Int, callback: Callback<ChatHistoryResponse>) {
        AppLogger.d("", "getChatHistory() called: chatId=$chatId, lastId=$lastId")
        // last_id pages backwards from a message id. type 0 and an empty name are sent on every
        // call, and up to 200 messages are requested.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "limit" to "200",
            "last_id" to lastId.toString(),
            "type" to "0",
            "name" to ""
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "getChatHistory request URL: $BASE_URL/api/talk/message/list")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<ChatHistoryResponse>(response, object : TypeToken<ChatHistoryResponse>() {})
                    callback.onSuccess(result ?: ChatHistoryResponse(0, emptyList()))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun sendMessage(chatId: Int, content: String, msgType: Int, associationIds: String? = null, callback: Callback<SendMessageResponse>) {
        // association_ids is included whenever it is non-null, even as an empty string. Passing
        // null leaves the field out.
        val params = mutableMapOf(
            "chat_id" to chatId.toString(),
            "content" to content,
            "msg_type" to msgType.toString()
        )
        if (associationIds != null) {
            params["association_ids"] = associationIds
        }
        val formBody = buildFormBody(params)
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/send")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<SendMessageResponse>(response, object : TypeToken<SendMessageResponse>() {})
                    // A success without data still reports the send, with the caller's chat id and
                    // message id 0.
                    callback.onSuccess(result ?: SendMessageResponse(chatId, 0))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun deleteChat(chatId: Int, callback: Callback<Any>, type: Int = 1) {
        AppLogger.d("", "deleteChat: chatId=$chatId, type=$type")
        // type defaults to 1. Because it comes after the callback, callers pass it last or by
        // name.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "type" to type.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/delete")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateTalkTop(chatId: Int, isTop: Int, callback: Callback<Any>) {
        AppLogger.d("", "updateTalkTop called: chatId=$chatId, isTop=$isTop")
        // isTop is sent as the top field. setChatTop posts the same field to the same endpoint.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "top" to isTop.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/top")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateTalkDisturb(chatId: Int, isDisturb: Int, callback: Callback<Any>) {
        AppLogger.d("", "updateTalkDisturb called: chatId=$chatId, isDisturb=$isDisturb")
        // Builds the same request as setChatDisturb.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "disturb" to isDisturb.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/disturb")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun relayMessage(chatId: Int, type: Int, ids: String, callback: Callback<Any>) {
        // ids is sent exactly as given. Nothing here splits or joins it.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "type" to type.toString(),
            "ids" to ids
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/relay_message")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun revokeMessage(chatId: Int, messageId: Int, callback: Callback<Any>) {
        // Revokes one message, identified by chat and message id.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "message_id" to messageId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/revoke")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun deleteMessages(chatId: Int, messageIds: List<Int>, callback: Callback<Any>) {
        // Ids are joined with commas, so [3, 5, 8] becomes 3,5,8, and an empty list sends an empty
        // value.
        val messageIdsStr = messageIds.joinToString(",")
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "message_ids" to messageIdsStr))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/delete")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun markChatAsRead(chatId: Int, callback: Callback<Any>? = null) {
        // Same endpoint as markMessageRead. This version ignores the parsed data, always reports a
        // fresh Any on success and logs failures as warnings. The callback may be null for calls
        // whose result nobody reads.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/read")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.w("", "markChatAsRead failed: chatId=$chatId, err=${e.message}")
                callback?.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "markChatAsRead success: chatId=$chatId")
                    callback?.onSuccess(Any())
                } catch (e: Exception) {
                    AppLogger.w("", "markChatAsRead parse failed: chatId=$chatId, err=${e.message}")
                    callback?.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun markMessageRead(chatId: Int, callback: Callback<Any>? = null) {
        AppLogger.d("", "markMessageRead: chatId=$chatId")
        // Differs from markChatAsRead only in passing the parsed data on and not logging failures.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/read")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback?.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback?.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback?.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun getComplaintTypes(chatId: Int, callback: Callback<List<ComplaintType>>) {
        // Complaint categories for one chat, fetched by GET with chat_id in the query and
        // unwrapped like the other lists.
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/complaint_type?chat_id=$chatId")
            .get()
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<ComplaintType>>(response, object : TypeToken<List<ComplaintType>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 投诉：content、images 为空时不提交
    fun submitComplaint(chatId: Int, type: Int, content: String?, imageIds: String?, phone: String, callback: Callback<Any>) {
        // chat_id, type and phone are always sent. content and images are left out entirely when
        // null or blank, rather than sent empty.
        val builder = FormBody.Builder()
            .add("chat_id", chatId.toString())
            .add("type", type.toString())
            .add("phone", phone)
        if (content != null && content.isNotBlank()) {
            builder.add("content", content)
        }
        if (imageIds != null && imageIds.isNotBlank()) {
            builder.add("images", imageIds)
        }
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/complaint")
            .post(builder.build())
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 群组相关 ===
    
    fun getGroupList(callback: Callback<List<GroupChatInfo>>) {
        AppLogger.d("", "[群聊列表] 开始获取")
        // An empty FormBody gives the POST a body with no fields.
        val formBody = FormBody.Builder().build()
        val request = Request.Builder()
            .url("$BASE_URL/api/group/list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "[群聊列表] 失败", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The list target lets parseResponse unwrap a paged wrapper of groups.
                    val result = parseResponse<List<GroupChatInfo>>(response, object : TypeToken<List<GroupChatInfo>>() {})
                    AppLogger.d("", "[群聊列表] 成功: ${result?.size ?: 0} 个群")
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    AppLogger.e("", "[群聊列表] 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getGroupInfoForJoin(chatId: Int, callback: Callback<GroupJoinInfo>) {
        // Builds join information from the chat details instead of making a dedicated request. The
        // name falls back to 群聊 when blank, the group count is always 0 and isAdd is always 1.
        getTalkInfo(chatId, object : Callback<TalkInfoData> {
            override fun onSuccess(data: TalkInfoData) {
                val info = GroupJoinInfo(
                    name = data.name.ifBlank { "群聊" },
                    groupNum = 0,
                    isAdd = 1
                )
                callback.onSuccess(info)
            }
            
            override fun onError(error: String) {
                callback.onError(error)
            }
        })
    }

    /**
     * Holds the fields shown on a join screen. The annotations let Gson fill it from group_num and
     * is_add when it is parsed from JSON.
     */
    data class GroupJoinInfo(
        val name: String = "",
        @SerializedName("group_num") val groupNum: Int = 0,
        @SerializedName("is_add") val isAdd: Int = 1
    )
    
    fun getGroupMemberList(chatId: Int, callback: Callback<List<GroupMember>>) {
        /**
         * The member and manager lists share the chat_id field and parseResponse's list
         * unwrapping.
         */
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/user_list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<GroupMember>>(response, object : TypeToken<List<GroupMember>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getGroupManagerList(chatId: Int, callback: Callback<List<GroupMember>>) {
        // Same request shape as getGroupMemberList, sent to the manager endpoint.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/manager_list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<GroupMember>>(response, object : TypeToken<List<GroupMember>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun setGroupManager(chatId: Int, userIds: List<Int>, callback: Callback<Any>) {
        // Several users can be promoted at once through a comma-separated user_ids.
        // cancelGroupManager removes one user at a time by uid.
        val idsStr = userIds.joinToString(",")
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_ids" to idsStr))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/set_manager")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun cancelGroupManager(chatId: Int, uid: Int, callback: Callback<Any>) {
        // Demotes a single user, sent as uid.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "uid" to uid.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/cancel_manager")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateGroupName(chatId: Int, name: String, callback: Callback<Any>) {
        // Renames the group. updateGroupRemarkName sends the same fields to a different endpoint.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "name" to name))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/update_group_name")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 仅管理员可修改群名：1 是，0 否
    fun updateGroupSettings(chatId: Int, onlyAdminModify: Boolean, callback: Callback<Any>) {
        // true sends update=1, which restricts renaming to admins, and false sends 0.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "update" to (if (onlyAdminModify) 1 else 0).toString()
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/set_only_admin_update_name")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateGroupRemarkName(chatId: Int, name: String, callback: Callback<Any>) {
        // Same chat_id and name fields as updateGroupName, sent to the remark endpoint.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "name" to name))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/update_remark_name")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun updateUserRemarkName(chatId: Int, remark: String, callback: Callback<Any>) {
        // The remark is sent under the form field name, not remark.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "name" to remark))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/update_user_remark_name")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun getGroupNotice(chatId: Int, callback: Callback<GroupNoticeData>) {
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/notice")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // Null data is reported as an error rather than as an empty notice.
                    val result = parseResponse<GroupNoticeData>(response, object : TypeToken<GroupNoticeData>() {})
                    if (result != null) {
                        callback.onSuccess(result)
                    } else {
                        callback.onError("Empty data")
                    }
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun markNoticeRead(chatId: Int, callback: Callback<Any>) {
        // Acknowledges the notice for this chat and passes the raw parsed data on.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/notice_read")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun setChatDisturb(chatId: Int, isDisturb: Int, callback: Callback<Any>) {
        // Builds the same request as updateTalkDisturb, with an extra log line.
        AppLogger.d("", "setChatDisturb: chatId=$chatId, isDisturb=$isDisturb")
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "disturb" to isDisturb.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/disturb")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun setChatTop(chatId: Int, isTop: Int, callback: Callback<Any>) {
        AppLogger.d("", "setChatTop: chatId=$chatId, isTop=$isTop")
        // Builds the same request as updateTalkTop.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "top" to isTop.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/top")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun clearChatHistory(chatId: Int, callback: Callback<Any>) {
        // Clears the messages of one chat by chat_id and passes the raw parsed data on.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/clear_history")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun reportGroup(chatId: Int, reportType: String, callback: Callback<Any>) {
        // 将举报类型字符串映射为整型值，未匹配时为 6
        val typeValue = when (reportType.trim()) {
            "" -> 1
            "" -> 2
            "" -> 3
            "" -> 4
            "" -> 5
            "" -> 6
            else -> 6
        }
        // Posts to the same complaint endpoint as submitComplaint, with the type from the mapping
        // above and the other fields set to fixed values.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "type" to typeValue.toString(),
            "content" to "",
            "image" to ""
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/complaint")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 订单调度
    fun checkOrderSchedulingPermission(chatId: Int, callback: Callback<Any>) {
        // The permission answer is passed on as a raw Gson value, so callers read its fields from
        // a map.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling_permission")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateOrderSchedulingSwitch(chatId: Int, type: Int, callback: Callback<Any>) {
        // type is sent as given to switch scheduling.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "type" to type.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling_switch")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getOrderSchedulingChooseUserList(chatId: Int, type: Int, callback: Callback<List<OrderSchedulingUser>>) {
        // The candidate users for scheduling, chosen by type on the server and unwrapped like the
        // other lists.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "type" to type.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling_choose_user_list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<OrderSchedulingUser>>(response, object : TypeToken<List<OrderSchedulingUser>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun addOrderSchedulingUsers(chatId: Int, userIds: List<Int>, callback: Callback<Any>) {
        // Adding and removing both send comma-joined ids, for example [4, 9] as 4,9.
        val idsStr = userIds.joinToString(",")
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_ids" to idsStr))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling_choose_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun removeOrderSchedulingUsers(chatId: Int, userIds: List<Int>, callback: Callback<Any>) {
        // Same field layout as addOrderSchedulingUsers, sent to the removal endpoint.
        val idsStr = userIds.joinToString(",")
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_ids" to idsStr))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling_remove_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun submitOrderScheduling(chatId: Int, price: String, accounts: String, type: Int, callback: Callback<Any>) {
        // Logs the full submission, including accounts, before sending. price and accounts are
        // sent as the strings given.
        AppLogger.d("NetworkManager", "submitOrderScheduling: chatId=$chatId, price=$price, accounts=$accounts, type=$type")
        AppLogger.d("NetworkManager", "submitOrderScheduling: accounts.length=${accounts.length}, accounts.isEmpty=${accounts.isEmpty()}")
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "price" to price,
            "accounts" to accounts,
            "type" to type.toString()
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/order_scheduling")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun getDispatchOrderList(chatId: Int, startTime: String, endTime: String, callback: Callback<List<DispatchOrderRecord>>) {
        // Shortcut for the first page of 20 records.
        getDispatchOrderListPage(chatId, startTime, endTime, 1, 20, callback)
    }

    fun getDispatchOrderListPage(
        chatId: Int,
        startTime: String,
        endTime: String,
        page: Int,
        limit: Int,
        callback: Callback<List<DispatchOrderRecord>>
    ) {
        // Times are sent as strings without formatting or checks. Page and limit are not adjusted
        // the way getBlacklistPage adjusts them.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "start_time" to startTime,
            "end_time" to endTime,
            "page" to page.toString(),
            "limit" to limit.toString()
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/dispatch_order_list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<DispatchOrderRecord>>(response, object : TypeToken<List<DispatchOrderRecord>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getGroupAddUserList(chatId: Int, callback: Callback<List<InvitableFriend>>) {
        // Friends who can be invited into this group, returned as a list.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/add_user_list")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<InvitableFriend>>(response, object : TypeToken<List<InvitableFriend>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun groupAddUser(chatId: Int?, userIds: String, callback: Callback<CreateGroupData>) {
        AppLogger.d("", "groupAddUser called: chatId=$chatId, userIds=$userIds")
        // Without a chat id only user_ids is sent. With one, chat_id is added to the same form.
        val params = mutableMapOf("user_ids" to userIds)
        if (chatId != null) {
            params["chat_id"] = chatId.toString()
        }
        val formBody = buildFormBody(params)
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/add_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "groupAddUser request URL: $BASE_URL/api/group/member/add_user")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<CreateGroupData>(response, object : TypeToken<CreateGroupData>() {})
                    // A null reply becomes a CreateGroupData of zeros with one empty string.
                    callback.onSuccess(result ?: CreateGroupData(0, 0, 0, 0, "", 0))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun singleChatJoinUser(chatId: Int, userIds: String, callback: Callback<CreateGroupData>) {
        AppLogger.d("", "singleChatJoinUser called: chatId=$chatId, userIds=$userIds")
        // Adds users to a one-to-one chat. The reply has the same shape as groupAddUser's and the
        // same fallback.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_ids" to userIds))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/single_chat_join_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "singleChatJoinUser request URL: $BASE_URL/api/talk/single_chat_join_user")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<CreateGroupData>(response, object : TypeToken<CreateGroupData>() {})
                    callback.onSuccess(result ?: CreateGroupData(0, 0, 0, 0, "", 0))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun groupRemoveUser(chatId: Int, userIds: String, callback: Callback<Any>) {
        // groupRemoveUser and deleteGroupMember call the same endpoint: this one sends a user_ids
        // list, and the other sends a single user_id.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_ids" to userIds))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/del_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    fun deleteGroupMember(chatId: Int, userId: Int, callback: Callback<Any>) {
        // Sends one user_id to the deletion endpoint that groupRemoveUser uses with user_ids.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "user_id" to userId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/del_user")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun saveToAddressBook(chatId: Int, saveAddressBook: Int, callback: Callback<Any>) {
        // save_address_book is the caller's integer written as text.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "save_address_book" to saveAddressBook.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/save_address_book")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun updateGroupAnnouncement(chatId: Int, notice: String, callback: Callback<Any>) {
        // Publishes the notice text. getGroupNotice reads it back, and markNoticeRead acknowledges
        // it.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "notice" to notice))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/publish_notice")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 群二维码响应
    data class GroupQrCodeResponse(
        @SerializedName("qrcode") val qrCode: String = "",
        @SerializedName("expire_time") val expiryDate: String = ""
    )
    
    fun getGroupQrCode(chatId: Int, callback: Callback<GroupQrCodeResponse>) {
        /**
         * Missing data gives an empty code and an empty expiry, the defaults of
         * GroupQrCodeResponse.
         */
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/qrcode")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<GroupQrCodeResponse>(response, object : TypeToken<GroupQrCodeResponse>() {})
                    callback.onSuccess(result ?: GroupQrCodeResponse())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    /**
     * Only chat_id is read from the join reply, and it is 0 when absent.
     */
    data class ScanJoinResponse(
        @SerializedName("chat_id") val chatId: Int = 0
    )
    
    fun scanJoinGroup(chatId: Int, inviter: Int, callback: Callback<ScanJoinResponse>) {
        /**
         * inviter is sent as an integer alongside the chat id.
         */
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "inviter" to inviter.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/scan_join")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<ScanJoinResponse>(response, object : TypeToken<ScanJoinResponse>() {})
                    callback.onSuccess(result ?: ScanJoinResponse())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun exitGroup(chatId: Int, callback: Callback<Any>) {
        // Leaving, transferring and disbanding each post chat_id, and the transfer also sends the
        // new owner as uid.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/exit")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun transferGroupOwner(chatId: Int, uid: Int, callback: Callback<Any>) {
        // The new owner's id is sent as uid.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString(), "uid" to uid.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/transfer_group_leader")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun dismissGroup(chatId: Int, callback: Callback<Any>) {
        // Disbands the group by chat_id and passes the raw parsed data on.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/disband_group")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getSingleChatJoinUserList(chatId: Int, callback: Callback<List<InvitableFriend>>) {
        AppLogger.d("", "getSingleChatJoinUserList() called - chat_id=$chatId")
        // GET with chat_id in the query. The list goes through parseResponse's unwrapping.
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/single_chat_join_user_choose_list?chat_id=$chatId")
            .get()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<InvitableFriend>>(response, object : TypeToken<List<InvitableFriend>>() {})
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === OSS Token ===
    fun getOssStsToken(callback: Callback<OssTokenData>) {
        AppLogger.d("", "getOssStsToken() called")
        // Uses the user token explicitly. Asking for the storage token in storage mode would
        // require the very token being fetched, and it throws when none is cached.
        val request = Request.Builder()
            .url("$BASE_URL/api/upload/get_oss_sts_token")
            .get()
            .headers(getAuthHeaders(false))
            .build()
        AppLogger.d("", "getOssStsToken request URL: $BASE_URL/api/upload/get_oss_sts_token")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<OssTokenData>(response, object : TypeToken<OssTokenData>() {})
                    // Empty data becomes an OssTokenData of zeros and empty strings rather than an
                    // error.
                    callback.onSuccess(result ?: OssTokenData(0, "", "", "", "", "", "", "", 0, "", ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 获取OSS Token（带缓存机制）
    fun getOssTokenWithCache(callback: Callback<OssTokenData>) {
        // A cached token is answered synchronously on the caller's thread. On a miss,
        // getOssStsToken's result goes straight to the callback, and this method does not write it
        // to OssTokenManager.
        val cachedToken = OssTokenManager.getToken()
        if (cachedToken != null) {
            AppLogger.d("", "Using cached OSS token")
            callback.onSuccess(cachedToken)
        } else {
            AppLogger.d("", "Cached OSS token invalid, requesting new token")
            getOssStsToken(callback)
        }
    }
    
    // === PC 扫码登录 ===
    
    fun getPcLoginQrcode(callback: Callback<PcLoginQrcodeResponse>) {
        // Fetches the QR data for signing in on a PC. confirmPcLogin is then called with its uuid.
        val request = Request.Builder()
            .url("$BASE_URL/api/pc/login_scan")
            .get()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<PcLoginQrcodeResponse>(response, object : TypeToken<PcLoginQrcodeResponse>() {})
                    // A null reply becomes a PcLoginQrcodeResponse of two empty strings.
                    callback.onSuccess(result ?: PcLoginQrcodeResponse("", ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun confirmPcLogin(uuid: String, callback: Callback<Any>) {
        // uuid goes into the query string as given.
        val request = Request.Builder()
            .url("$BASE_URL/api/pc/login_scan_confirm?uuid=$uuid")
            .get()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === GroupGrouping 群分组 ===
    
    // 创建群分组 (POST /api/group/chat/create)
    fun createGroupGrouping(name: String, callback: Callback<GroupGrouping>) {
        // Creates a named grouping. A null reply becomes an empty GroupGrouping with id 0.
        val formBody = buildFormBody(mapOf("name" to name))
        val request = Request.Builder()
            .url("$BASE_URL/api/group/chat/create")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()

        AppLogger.d("", "" + name)
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "创建群分组失败", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<GroupGrouping>(response, object : TypeToken<GroupGrouping>() {})
                    AppLogger.d("", "创建群分组成功: ${result?.id}")
                    callback.onSuccess(result ?: GroupGrouping(0, 0, "", 0, null, "", ""))
                } catch (e: Exception) {
                    AppLogger.e("", "创建群分组解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 获取群分组列表 (GET /api/group/chat/list)
    fun getGroupGroupingList(name: String = "", groupId: Int? = null, callback: Callback<List<GroupGrouping>>) {
        // Query parameters are joined by hand. name is added only when non-empty, group_id only
        // when above 0, and ? only when at least one of them is present.
        val urlBuilder = StringBuilder("$BASE_URL/api/group/chat/list")
        val params = mutableListOf<String>()
        if (name.isNotEmpty()) params.add("name=$name")
        if (groupId != null && groupId > 0) params.add("group_id=$groupId")
        if (params.isNotEmpty()) {
            urlBuilder.append("?").append(params.joinToString("&"))
        }

        AppLogger.d("", "" + urlBuilder)
        // Headers are built by hand here. Authorization is always present, empty when there is no
        // token, device is added and locale is not sent.
        val request = Request.Builder()
            .url(urlBuilder.toString())
            .get()
            .addHeader("Authorization", UserManager.token ?: "")
            .addHeader("device", getDeviceInfo())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "获取群分组列表失败", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<GroupGrouping>>(response, object : TypeToken<List<GroupGrouping>>() {})
                    AppLogger.d("", "获取群分组列表成功: ${result?.size ?: 0} 个")
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    AppLogger.e("", "获取群分组列表解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 获取分组下的群聊列表 (GET /api/group/chat/group_list)
    fun getGroupListInGrouping(id: Int, page: Int = 1, limit: Int = 100, callback: Callback<List<GroupInGrouping>>) {
        // page and limit come first, and the grouping id is appended after the literal on this
        // line.
        val url = "$BASE_URL/api/group/chat/group_list?page=$page&limit=$limit" + "" + id
        AppLogger.d("", "" + url)
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", UserManager.token ?: "")
            .addHeader("device", getDeviceInfo())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                AppLogger.e("", "获取分组下群聊列表失败", e)
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<List<GroupInGrouping>>(response, object : TypeToken<List<GroupInGrouping>>() {})
                    AppLogger.d("", "获取分组下群聊列表成功: ${result?.size ?: 0} 个")
                    callback.onSuccess(result ?: emptyList())
                } catch (e: Exception) {
                    AppLogger.e("", "获取分组下群聊列表解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 将群移动到分组 (POST /api/group/member/move_to_group_chat)
    fun moveGroupToGrouping(chatId: Int, groupChatIds: String, callback: Callback<Any>) {
        // Sends chat_id and group_chat_ids as a form, with headers built by hand like the other
        // grouping calls.
        val body = FormBody.Builder()
            .add("chat_id", chatId.toString())
            .add("group_chat_ids", groupChatIds)
            .build()
        
        val request = Request.Builder()
            .url("$BASE_URL/api/group/member/move_to_group_chat")
            .post(body)
            .addHeader("Authorization", UserManager.token ?: "")
            .addHeader("device", getDeviceInfo())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "moveGroupToGrouping 失败", e)
                callback.onError(e.message ?: "Network error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "moveGroupToGrouping 成功")
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    AppLogger.e("", "moveGroupToGrouping 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 从分组移除群聊 (DELETE /api/group/chat/remove_group)
    fun removeGroupFromGrouping(groupingId: Int, groupChatIds: String, callback: Callback<Any>) {
        // DELETE with a form body that carries the grouping id and the comma list of group ids.
        val body = FormBody.Builder()
            .add("", groupingId.toString())
            .add("group_ids", groupChatIds)
            .build()
        
        val request = Request.Builder()
            .url("$BASE_URL/api/group/chat/remove_group")
            .delete(body)
            .addHeader("Authorization", UserManager.token ?: "")
            .addHeader("device", getDeviceInfo())
            .addHeader("Content-Type", "application/json")
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "removeGroupFromGrouping 失败", e)
                callback.onError(e.message ?: "Network error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "removeGroupFromGrouping 成功")
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    AppLogger.e("", "removeGroupFromGrouping 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 群发消息 (POST /api/group/chat/send_message)
    fun sendMassMessage(message: String, groupingIds: String, imageIds: String? = null, callback: Callback<Any>) {
        // Multipart form with message and ids. image_ids is added only when it is non-null and
        // non-empty.
        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("message", message)
            .addFormDataPart("ids", groupingIds)
        
        if (!imageIds.isNullOrEmpty()) {
            multipartBuilder.addFormDataPart("image_ids", imageIds)
        }
        
        val request = Request.Builder()
            .url("$BASE_URL/api/group/chat/send_message")
            .post(multipartBuilder.build())
            .addHeader("Authorization", UserManager.token ?: "")
            .addHeader("device", getDeviceInfo())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "sendMassMessage 失败", e)
                callback.onError(e.message ?: "Network error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "sendMassMessage 成功")
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    AppLogger.e("", "sendMassMessage 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 删除群分组 (DELETE /api/group/chat/delete)
    fun deleteGroupGrouping(ids: String, callback: Callback<Any>) {
        // DELETE with a form body, sent through method() rather than delete(). Unlike the
        // neighbouring grouping calls, it uses getAuthHeaders.
        val body = buildFormBody(mapOf("ids" to ids))
        
        val request = Request.Builder()
            .url("$BASE_URL/api/group/chat/delete")
            .method("DELETE", body)
            .headers(getAuthHeaders())
            .build()
        
        AppLogger.d("", "" + ids)
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "deleteGroupGrouping 失败", e)
                callback.onError(e.message ?: "Network error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "deleteGroupGrouping 成功")
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    AppLogger.e("", "deleteGroupGrouping 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 编辑群分组 (PATCH /api/group/chat/edit)
    fun editGroupGrouping(id: Int, name: String, callback: Callback<Any>) {
        // PATCH carrying the grouping id and the new name, with getAuthHeaders.
        val body = buildFormBody(mapOf("" to id.toString(), "name" to name))
        
        val request = Request.Builder()
            .url("$BASE_URL/api/group/chat/edit")
            .patch(body)
            .headers(getAuthHeaders())
            .build()
        
        AppLogger.d("", "" + id + ", name=" + name)
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "editGroupGrouping 失败", e)
                callback.onError(e.message ?: "Network error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    AppLogger.d("", "editGroupGrouping 成功")
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    AppLogger.e("", "editGroupGrouping 解析失败", e)
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 获取群聊详情 (POST /api/talk/info)
    fun getTalkInfo(chatId: Int, callback: Callback<TalkInfoData>) {
        AppLogger.d("", "getTalkInfo called: chatId=$chatId")
        // Chat details by chat_id, which getGroupInfoForJoin builds on. Null data becomes a
        // TalkInfoData with an empty TalkSetting and 0.
        val formBody = buildFormBody(mapOf("chat_id" to chatId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/info")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "getTalkInfo request URL: $BASE_URL/api/talk/info")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<TalkInfoData>(response, object : TypeToken<TalkInfoData>() {})
                    callback.onSuccess(result ?: TalkInfoData(TalkSetting(0, 0, null, null, null), 0))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 文件上传 ===
    
    fun uploadFile(file: File, callback: Callback<UploadData>) {
        // The lowercased extension chooses the part's media type, so photo.JPG goes out as
        // image/jpeg and an unknown extension as application/octet-stream.
        val extension = file.extension.lowercase()
        val mimeType = when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> ""
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "3gp" -> "video/3gpp"
            "mkv" -> "video/x-matroska"
            "mp3" -> "audio/mpeg"
            "m4a" -> "audio/x-m4a"
            "aac" -> "audio/aac"
            "wav" -> "audio/wav"
            "amr" -> "audio/amr"
            "ogg" -> "audio/ogg"
            else -> "application/octet-stream"
        }
        // asRequestBody streams the file when the request is written, so the file must still exist
        // at that point. A read failure reaches onFailure as an IOException.
        val requestBody = file.asRequestBody(mimeType.toMediaType())
        
        // The multipart field is named file and carries the original file name.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, requestBody)
            .build()
        
        val request = Request.Builder()
            .url("$BASE_URL/api/user/upload")
            .post(multipartBody)
            .headers(getAuthHeaders())
            .build()
        
        // 使用专用上传客户端
        uploadClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<UploadData>(response, object : TypeToken<UploadData>() {})
                    // A null reply becomes UploadData with 0 and an empty string.
                    callback.onSuccess(result ?: UploadData(0, ""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 语音消息 ===
    
    /**
     * 获取语音消息详情
     * @param messageId 消息ID
     */
    fun getVoiceMessage(messageId: Int, callback: Callback<VoiceMessageData>) {
        // Form-encoded request for voice details. fetchVoiceMessage calls the same endpoint with a
        // multipart body and the voice headers.
        val formBody = buildFormBody(mapOf("message_id" to messageId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_message")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<VoiceMessageData>(response, object : TypeToken<VoiceMessageData>() {})
                    callback.onSuccess(result ?: VoiceMessageData())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    /**
     * 标记语音消息为已读
     * @param messageId 消息ID
     */
    fun markVoiceMessageRead(messageId: Int, callback: Callback<Any>) {
        // Form variant that sends only message_id. voiceMessageRead also sends chat_id.
        val formBody = buildFormBody(mapOf("message_id" to messageId.toString()))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_message_read")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    /**
     * 标记语音消息为已读（multipart 提交 chat_id、message_id，使用语音请求头）
     */
    fun voiceMessageRead(chatId: Int, messageId: Int, callback: Callback<String>? = null) {
        AppLogger.d("", "========== voiceMessageRead ==========")
        AppLogger.d("", "voiceMessageRead 请求: chat_id=$chatId, message_id=$messageId")

        // Multipart body with chat_id and message_id, sent with the voice header set.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("chat_id", chatId.toString())
            .addFormDataPart("message_id", messageId.toString())
            .build()

        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_message_read")
            .post(requestBody)
            .headers(getVoiceAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "voiceMessageRead 失败: chat_id=$chatId, message_id=$messageId", e)
                callback?.onError(e.message ?: "Network error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The result is parseStringResponse's text. The callback may be null.
                    val result = parseStringResponse(response)
                    callback?.onSuccess(result)
                } catch (e: Exception) {
                    callback?.onError(e.message ?: "Unknown error")
                }
            }
        })
    }

    // 语音消息获取结果：URL/路径或音频字节
    data class VoiceMessageFetchResult(
        val urlOrPath: String? = null,
        val bytes: ByteArray? = null,
        val mimeType: String? = null
    )

    fun fetchVoiceMessage(messageId: Int, callback: Callback<VoiceMessageFetchResult>) {
        /**
         * Asks for a voice message and accepts two kinds of reply: JSON that says where the audio
         * is, or the audio bytes themselves.
         */
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("message_id", messageId.toString())
            .build()

        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_message")
            .post(requestBody)
            .headers(getVoiceAuthHeaders())
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "fetchVoiceMessage 失败: message_id=$messageId", e)
                callback.onError(e.message ?: "Network error")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                val code = response.code
                // The lowercased Content-Type, including any parameters, decides how the body is
                // read.
                val contentType = response.header("Content-Type").orEmpty().lowercase()
                AppLogger.d("", "fetchVoiceMessage 响应: message_id=$messageId, code=$code, contentType=$contentType")

                try {
                    // Bytes are read before the status check so that an error reply can appear in
                    // the exception, up to 300 characters.
                    val bytes = response.body?.bytes()

                    if (!response.isSuccessful) {
                        val bodyPreview = bytes?.toString(Charsets.UTF_8)?.take(300).orEmpty()
                        throw Exception("HTTP $code: $bodyPreview")
                    }

                    // 返回 JSON 时解析语音 URL/PATH，否则按音频字节处理
                    if (contentType.contains("json")) {
                        // Any Content-Type containing json is resolved to a URL or path. An
                        // envelope error message becomes the exception text, and otherwise a
                        // generic missing-url message is used.
                        val jsonOrText = bytes?.toString(Charsets.UTF_8) ?: throw Exception("Empty response body")
                        val resolved = resolveVoiceUrlOrPathFromJson(jsonOrText)
                        if (resolved.urlOrPath.isNullOrBlank()) {
                            throw Exception(resolved.errorMessage ?: "Parse error: missing url in response")
                        }
                        callback.onSuccess(VoiceMessageFetchResult(urlOrPath = resolved.urlOrPath))
                        return
                    }

                    // Non-JSON replies must carry bytes. The mime type is the raw Content-Type, or
                    // audio/mpeg when the header is absent.
                    if (bytes == null || bytes.isEmpty()) {
                        throw Exception("Empty response body")
                    }
                    AppLogger.d("", "fetchVoiceMessage 音频数据: size=${bytes.size}, head=${bytesPreviewHex(bytes)}")
                    callback.onSuccess(
                        VoiceMessageFetchResult(
                            bytes = bytes,
                            mimeType = contentType.ifBlank { "audio/mpeg" }
                        )
                    )
                } catch (e: Exception) {
                    AppLogger.e("", "fetchVoiceMessage 解析失败: message=${e.message}", e)
                    callback.onError(e.message ?: "Unknown error")
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return after the JSON case.
                    response.close()
                }
            }
        })
    }

    /**
     * Holds a location, an error message, or neither when the reply contains no usable value.
     */
    data class VoiceJsonResolveResult(
        val urlOrPath: String? = null,
        val errorMessage: String? = null
    )

    /**
     * 解析语音 JSON，兼容多种 data 结构：
     * 1) data: "string"
     * 2) data: { "url": "..." }
     * 3) data: [ { "url": "..." } ]
     * 无 code 字段时直接从根对象取地址
     */
    internal fun resolveVoiceUrlOrPathFromJson(json: String): VoiceJsonResolveResult {
        /**
         * Cases: a JSON string root is the location itself. Other primitives become their JSON
         * text. Arrays and null give an empty result. An object with code is read as an envelope,
         * and an object without code is searched directly. Malformed JSON throws to the caller.
         */
        val root = JsonParser.parseString(json)
        if (root.isJsonPrimitive && root.asJsonPrimitive.isString) {
            return VoiceJsonResolveResult(urlOrPath = root.asString)
        }
        if (root.isJsonPrimitive) {
            return VoiceJsonResolveResult(urlOrPath = root.asJsonPrimitive.toString().trim(*charArrayOf()))
        }
        if (!root.isJsonObject) {
            return VoiceJsonResolveResult()
        }

        val obj = root.asJsonObject
        val hasCode = obj.has("code")
        if (hasCode) {
            // A code other than 1 returns the server message as errorMessage instead of throwing,
            // so fetchVoiceMessage can use it as its error.
            val code = obj.get("code")?.asInt ?: -1
            if (code != 1) {
                val msg = obj.get("message")?.asString ?: "Unknown error"
                return VoiceJsonResolveResult(errorMessage = msg)
            }
            val data = obj.get("data") ?: return VoiceJsonResolveResult()
            if (data.isJsonNull) return VoiceJsonResolveResult()

            if (data.isJsonPrimitive) {
                val p = data.asJsonPrimitive
                return when {
                    p.isString -> VoiceJsonResolveResult(urlOrPath = p.asString)
                    else -> VoiceJsonResolveResult(urlOrPath = p.toString().trim(*charArrayOf()))
                }
            }

            // Example: {"code":1,"data":{"path":"/v/1.amr"}} gives /v/1.amr.
            // {"code":1,"data":[{"url":"x"},{"url":"y"}]} gives x, because only the first array
            // element is used.
            if (data.isJsonObject) {
                return VoiceJsonResolveResult(urlOrPath = pickFromObject(data.asJsonObject))
            }

            if (data.isJsonArray) {
                val arr = data.asJsonArray
                if (arr.size() == 0) return VoiceJsonResolveResult()
                val first = arr.firstOrNull() ?: return VoiceJsonResolveResult()
                if (first.isJsonObject) {
                    return VoiceJsonResolveResult(urlOrPath = pickFromObject(first.asJsonObject))
                }
                if (first.isJsonPrimitive) {
                    val p = first.asJsonPrimitive
                    return when {
                        p.isString -> VoiceJsonResolveResult(urlOrPath = p.asString)
                        else -> VoiceJsonResolveResult(urlOrPath = p.toString().trim(*charArrayOf()))
                    }
                }
            }
            return VoiceJsonResolveResult()
        }

        /**
         * Without code, the root itself is searched, so {"voice_url":"a"} gives a.
         */
        return VoiceJsonResolveResult(urlOrPath = pickFromObject(obj))
    }

    private fun pickFromObject(obj: JsonObject): String? {
        // Keys are tried in this order and the first non-blank string wins, trimmed. Numbers,
        // objects and blank strings under a key are skipped. Example: a blank url and a path of "
        // /p " give /p.
        val keys = listOf(
            "url",
            "path",
            "file_path",
            "filePath",
            "voice_url",
            "voice_path"
        )
        for (key in keys) {
            val v = obj.get(key) ?: continue
            if (!v.isJsonNull && v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                val s = v.asString
                if (s.isNotBlank()) return s.trim()
            }
        }
        return null
    }

    /**
     * 下载语音文件（非阿里云 OSS 地址时带鉴权头）
     */
    fun downloadVoiceFile(urlOrPath: String, callback: Callback<ByteArray>) {
        // Relative values are joined to BASE_URL: /a/b.mp3 becomes BASE_URL followed by /a/b.mp3,
        // and a/b.mp3 gets a slash inserted. Absolute http and https URLs are used as given.
        var url = urlOrPath
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = if (url.startsWith("/")) {
                BASE_URL + url
            } else {
                "$BASE_URL/$url"
            }
        }

        // URLs containing the storage host literal checked here are fetched with no headers at
        // all. All other URLs get the voice header set with the user token.
        val isAliyun = url.contains("aliyuncs.com")
        AppLogger.d("", "开始下载语音文件: " + url + "" + isAliyun + ")")

        val builder = Request.Builder()
            .url(url)
            .get()

        if (!isAliyun) {
            builder.headers(getVoiceAuthHeaders())
        }
        val request = builder.build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.e("", "downloadVoiceFile 失败: $url, error=${e.message}", e)
                callback.onError("语音下载失败: ${e.message ?: "网络错误"}")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                // A non-2xx status reports only the code, and the body is not read.
                if (!response.isSuccessful) {
                    val errorMsg = "语音下载失败: HTTP ${response.code}"
                    AppLogger.w("", "downloadVoiceFile 失败: $url, code=${response.code}")
                    callback.onError(errorMsg)
                    return
                }
                // bytes() reads the whole file into memory and closes the body. An empty body is
                // treated as an error.
                val bytes = response.body?.bytes()
                if (bytes == null || bytes.isEmpty()) {
                    val errorMsg = "语音下载失败: 空响应"
                    AppLogger.w("", "downloadVoiceFile 失败: $url, empty body")
                    callback.onError(errorMsg)
                    return
                }
                AppLogger.d("", "语音下载成功: $url, 大小=${bytes.size} bytes")
                callback.onSuccess(bytes)
            }
        })
    }
    
    /**
     * 发送语音消息，转到 sendVoiceV2
     *
     * @param chatId 会话 chat_id
     * @param voiceId 语音 id
     */
    fun sendVoiceMessage(chatId: Int, voiceId: Int, callback: Callback<SendMessageResponse>) {
        // Entry point only; sendVoiceV2 does the work.
        sendVoiceV2(chatId, voiceId, callback)
    }
    
    /**
     * 发送语音消息 v2：POST /api/talk/v2/send_voice（chat_id、voice_id）
     */
    fun sendVoiceV2(chatId: Int, voiceId: Int, callback: Callback<SendMessageResponse>) {
        // Sends the id of an uploaded voice clip to the chat. The reply goes through
        // parseSendVoiceResponse, which accepts the looser shapes this endpoint returns.
        val formBody = buildFormBody(mapOf(
            "chat_id" to chatId.toString(),
            "voice_id" to voiceId.toString()
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/v2/send_voice")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "sendVoiceV2 request chatId=$chatId voiceId=$voiceId (Content-Type: application/x-www-form-urlencoded)")

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    // The body is read even for error statuses. The status is quoted only in error
                    // messages, so the body content decides success.
                    val result = parseSendVoiceResponse(chatId, response.code, response.body?.string().orEmpty())
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    AppLogger.w("", "sendVoiceV2 failed chatId=$chatId voiceId=$voiceId: ${e.message}")
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === Voice Translate 语音转文字 ===
    
    fun voiceToText(chatId: Int, messageId: Int, callback: Callback<VoiceTranslateResponse>) {
        // Through parseResponse, a code-2 reply whose message passes the check there gets the
        // voice_translate wording on this URL. Null data becomes an empty translation.
        val formBody = buildFormBody(mapOf(
            "message_id" to messageId.toString(),
            "chat_id" to chatId.toString()
        ))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_translate")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<VoiceTranslateResponse>(response, object : TypeToken<VoiceTranslateResponse>() {})
                    callback.onSuccess(result ?: VoiceTranslateResponse(""))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    /**
     * 语音接口使用的请求头：替换 User-Agent 并禁用缓存
     */
    private fun getVoiceAuthHeaders(): Headers {
        return getAuthHeaders().newBuilder()
            .set("User-Agent", VOICE_USER_AGENT)
            .set("Cache-Control", "no-cache")
            .set("Pragma", "no-cache")
            .build()
    }
    
    // 上报语音转文字结果 (PUT /api/talk/message/voice_translate_report)
    fun voiceTranslateReport(chatId: Int, messageId: Int, translate: String, callback: Callback<Any>) {
        // PUT carrying message_id, chat_id and the recognised text.
        val formBody = buildFormBody(mapOf("message_id" to messageId.toString(), "chat_id" to chatId.toString(), "translate" to translate))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/message/voice_translate_report")
            .put(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<Any>(response, object : TypeToken<Any>() {})
                    callback.onSuccess(result ?: Any())
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 创建群聊/单聊 (POST /api/talk/create) ===
    // 发起群聊
    fun createChat(receiverIds: String, callback: Callback<CreateGroupData>) {
        AppLogger.d("", "createChat(String) called: receiverIds=$receiverIds")
        // receiverIds is sent as given under receiver_id. This overload parses the reply as
        // CreateGroupData.
        val formBody = buildFormBody(mapOf("receiver_id" to receiverIds))
        val request = Request.Builder()
            .url("$BASE_URL/api/talk/create")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        AppLogger.d("", "createChat request URL: $BASE_URL/api/talk/create")
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseResponse<CreateGroupData>(response, object : TypeToken<CreateGroupData>() {})
                    callback.onSuccess(result ?: CreateGroupData(0, 0, 0, 0, "", 0))
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 隐私协议和用户协议 ===
    fun getPrivacyAgreement(callback: Callback<String>) {
        // Agreement pages go through parseStringResponse. A JSON string in data is returned whole,
        // but a raw HTML body is returned only up to its first 300 characters.
        val request = Request.Builder()
            .url("$BASE_URL/api/agreement/html/privacy")
            .get()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    fun getUserAgreement(callback: Callback<String>) {
        // Handled like getPrivacyAgreement, for the user agreement path.
        val request = Request.Builder()
            .url("$BASE_URL/api/agreement/html/user")
            .get()
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    /**
     * 提交反馈
     * POST /api/feedback/submit
     *
     * @param content 反馈内容
     * @param contact 联系电话
     * @param images 图片地址
     * @param callback 回调
     */
    fun submitFeedback(content: String, contact: String, images: String, callback: Callback<String>) {
        // The form names differ from the parameters: content goes out as desc, contact as phone
        // and images as image_urls, and type is always 1.
        val formBody = buildFormBody(mapOf("desc" to content, "phone" to contact, "image_urls" to images, "type" to "1"))
        val request = Request.Builder()
            .url("$BASE_URL/api/feedback/submit")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // === 其他接口 ===
    fun deleteAccount(reason: String, callback: Callback<String>) {
        // Account deletion posts reason to /api/user/logout, a different endpoint from the one
        // logout() uses.
        val formBody = buildFormBody(mapOf("reason" to reason))
        val request = Request.Builder()
            .url("$BASE_URL/api/user/logout")
            .post(formBody)
            .headers(getAuthHeaders())
            .build()
        
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onError(e.message ?: "Unknown error")
            }
            
            override fun onResponse(call: okhttp3.Call, response: Response) {
                try {
                    val result = parseStringResponse(response)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "Unknown error")
                }
            }
        })
    }
    
    // 取消所有请求
    fun cancelAllRequests() {
        // Each client is cancelled inside its own try. Reading the lazy clients here creates them
        // if they were never used. OkHttp reports each cancelled call through onFailure, so its
        // callback still receives an error.
        try { client.dispatcher.cancelAll() } catch (_: Exception) {}
        try { http1Client.dispatcher.cancelAll() } catch (_: Exception) {}
        try { uploadClient.dispatcher.cancelAll() } catch (_: Exception) {}
    }
    
    // POST 请求日志拦截器
    class PostLoggingInterceptor : Interceptor {
        /**
         * Logs POST requests only, then always proceeds with the same request. Logging errors are
         * caught so they cannot stop the call.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            
            // 只记录 POST 请求
            if (request.method == "POST") {
                try {
                    AppLogger.d("", "========== POST Request ==========")
                    AppLogger.d("", "URL: ${request.url}")
                    AppLogger.d("", "---------- Headers ----------")
                    // Authorization values are written as *** in the log.
                    request.headers.forEach { (name, value) ->
                        // 不在日志中输出鉴权凭证
                        val shown = if (name.equals("Authorization", ignoreCase = true)) "***" else value
                        AppLogger.d("", "$name: $shown")
                    }

                    val requestBody = request.body
                    if (requestBody != null) {
                        AppLogger.d("", "---------- Body ----------")
                        AppLogger.d("", "Content-Type: ${requestBody.contentType()}")
                        AppLogger.d("", "Content-Length: ${requestBody.contentLength()}")

                        // 尝试读取 Body 内容
                        val buffer = Buffer()
                        // writeTo copies the whole body into memory before the request is sent,
                        // including the file parts of multipart uploads. OkHttp writes the body
                        // again when it actually sends it.
                        requestBody.writeTo(buffer)
                        val bodyString = buffer.readUtf8()

                        // 如果是表单数据，尝试解析
                        if (requestBody is FormBody) {
                            AppLogger.d("", "Form Data:")
                            // Form fields are logged one per line. Any field whose name contains
                            // password, in any letter case, is shown as ***.
                            for (i in 0 until requestBody.size) {
                                // 不在日志中输出密码
                                val shown = if (requestBody.name(i).contains("password", ignoreCase = true)) "***" else requestBody.value(i)
                                AppLogger.d("", "  ${requestBody.name(i)} = $shown")
                            }
                        } else if (requestBody is MultipartBody) {
                            // Multipart parts are listed only by their Content-Disposition, never
                            // by their content.
                            AppLogger.d("", "Multipart Data (${requestBody.parts.size} parts):")
                            requestBody.parts.forEachIndexed { index, part ->
                                val contentDisposition = part.headers?.get("Content-Disposition") ?: ""
                                AppLogger.d("", "  Part $index: $contentDisposition")
                            }
                        } else {
                            // 输出原始 Body（限制长度）
                            if (bodyString.length <= 1000) {
                                // Other bodies are logged raw up to 1000 characters. Longer ones
                                // are cut and marked with ....
                                AppLogger.d("", "Body: $bodyString")
                            } else {
                                AppLogger.d("", "Body (truncated): ${bodyString.take(1000)}...")
                            }
                        }
                    }
                    AppLogger.d("", "==================================")
                } catch (e: Exception) {
                    AppLogger.e("", "Error logging POST request", e)
                }
            }

            // Outside the try, so network failures take OkHttp's normal error path.
            return chain.proceed(request)
        }
    }
    
    // 回调接口
    interface Callback<T> {
        /**
         * Network paths call these on OkHttp's dispatcher threads, not the main thread.
         * getOneClickLoginKey and a cache hit in getOssTokenWithCache call them on the caller's
         * thread. Where onSuccess runs inside a try, an exception thrown by it is reported again
         * through onError.
         */
        fun onSuccess(data: T)
        fun onError(error: String)
    }
}
