/*
 * Handles the chat history reply. It logs the raw body under the A1A4 tag, parses it with
 * NetworkManager.parseResponse into a ChatHistoryResponse, logs every message's fields, and passes
 * the result to the wrapped callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatHistoryResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.reflect.TypeToken

/** 聊天历史回调 */
internal class ChatHistoryCallback(
    private val callback: NetworkManager.Callback<ChatHistoryResponse>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1A4", "getChatHistory onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // peekBody copies the body without consuming it, so parseResponse still gets the full
        // response. If reading the copy fails, the error goes through onFailure and parsing is
        // skipped.
        val responseBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: java.io.IOException) { onFailure(call, e); return }
        AppLogger.d("A1A4", "getChatHistory onResponse: code=${response.code}")
        AppLogger.d("A1A4", "getChatHistory raw response body: $responseBody")
        try {
            val result = NetworkManager.parseResponse<ChatHistoryResponse>(response, object : TypeToken<ChatHistoryResponse>() {})
            if (result != null) {
                // A null data list logs a count of 0; each message's content is cut to 50
                // characters in the log.
                AppLogger.d("A1A4", "getChatHistory parsed: lastMessageId=${result.lastMessageId}, messageCount=${result.data?.size ?: 0}")
                result.data?.forEachIndexed { index, msg ->
                    AppLogger.d("A1A4", "  Message[$index]: id=${msg.id}, msg_type=${msg.msgType}, send_id=${msg.sendId}, content=${msg.content?.take(50)}, at=${msg.at}, quote_id=${msg.quoteId}, association_ids=${msg.associationIds}, created_at=${msg.createdAt}, revoke_time=${msg.revokeTime}, send_user_name=${msg.sendUserName}, avatar_url=${msg.avatarUrl}, is_revoked=${msg.isRevoked}, is_send_user=${msg.isSendUser}, content_info=${msg.contentInfo}")
                }
                callback.onSuccess(result)
            } else {
                AppLogger.e("A1A4", "getChatHistory empty response")
                callback.onError("Empty response")
            }
        } catch (e: Exception) {
            // Parse failures are logged with their stack trace before reaching onError.
            AppLogger.e("A1A4", "getChatHistory parse error: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
