/*
 * Handles the /api/talk/list reply with the session list. It logs the HTTP code and raw body under
 * the A1a1 tag, then parses the reply through NetworkManager.parseResponse into ChatSession
 * objects. Each session is logged, and the list goes to the wrapped callback. Transport and parse
 * failures are logged and sent to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.reflect.TypeToken

/** 会话列表回调 */
internal class ChatSessionsCallback(
    private val callback: NetworkManager.Callback<List<ChatSession>>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "getChatSessions onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val responseCode = response.code
        // The body is peeked rather than read so that parseResponse can still consume it
        // afterwards. A failed peek is routed to onFailure and ends handling.
        val responseBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: java.io.IOException) { onFailure(call, e); return }
        AppLogger.d("A1a1", "========== /api/talk/list Response ==========")

        AppLogger.d("A1a1", "Response code: $responseCode")
        AppLogger.d("A1a1", "Raw body: $responseBody")
        try {
            val result = NetworkManager.parseResponse<List<ChatSession>>(response, object : TypeToken<List<ChatSession>>() {})
            // Logging tolerates a null result, counting it as 0 sessions, and shortens
            // last_message to 50 characters.
            AppLogger.d("A1a1", "---------- Parsed Sessions (${result?.size ?: 0}) ----------")
            result?.forEachIndexed { index, session ->
                AppLogger.d(
                    "A1a1",
                    "Session[$index]: id=${session.id}, " +
                        "chat_id=${session.chatId}, " +
                        "type=${session.type}, " +
                        "name=${session.name}, " +
                        "is_top=${session.isTop}, " +
                        "is_disturb=${session.isDisturb}, " +
                        "unread_num=${session.unreadNum}, " +
                        "last_message=${session.lastMessage?.take(50)}"
                )
            }
            AppLogger.d("A1a1", "==============================================")

            // A null parse result is delivered as a successful empty list, not an error.
            if (result != null) {
                callback.onSuccess(result)
            } else {
                callback.onSuccess(emptyList())
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getChatSessions parse error: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
