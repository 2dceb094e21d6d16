/*
 * Turns the send-message HTTP response into a SendMessageResponse for NetworkManager.Callback. The
 * steps run in order: log the raw body, reject non-2xx status, reject a JSON "code" other than 1,
 * and reject a code-1 reply whose message contains failure or blacklist wording. Only after those
 * checks does it pull the message id and two flags from "data". A missing or unreadable id still
 * counts as success with id 0. The chatId given to the constructor is copied into the result
 * rather than read from the server.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private const val TAG = "A1a1"

/**
 * 发消息（使用 okhttp3.Callback 直接请求）。
 * code==1 为成功；未取到有效 message_id 时按 messageId=0 返回成功。
 */
class SendMessageCallback(
    private val callback: NetworkManager.Callback<SendMessageResponse>,
    private val chatId: Int,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e(TAG, "sendMessage onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string() ?: ""
            AppLogger.d(TAG, "sendMessage response: code=${response.code}, body=$body")
            // The body is read before this check so it can be logged even for error status. For
            // example, status 500 is reported as "HTTP 500".
            if (!response.isSuccessful) {
                AppLogger.e(TAG, "sendMessage HTTP error: ${response.code}")
                callback.onError("HTTP ${response.code}")
                return
            }
            // If Gson parses the body to null, the get below throws and the outer catch reports it
            // as a parse error.
            val jsonObject = NetworkManager.gson.fromJson(body, JsonObject::class.java)
            val code = jsonObject.get("code")?.asInt ?: -1
            if (code != 1) {
                val message = jsonObject.get("message")?.asString ?: "Unknown error"
                AppLogger.e(TAG, "sendMessage API error: code=$code, message=$message")
                callback.onError(message)
                return
            }
            // code=1 但 message 可能表示失败（如黑名单），应按失败展示
            val messageStr = jsonObject.get("message")?.asString
            // The message is trimmed before the keyword test, and the trimmed text is what onError
            // receives.
            if (!messageStr.isNullOrBlank()) {
                val norm = messageStr.trim()
                if (norm.contains("失败") || norm.contains("拉黑") || norm.contains("黑名单")) {
                    AppLogger.e(TAG, "sendMessage code=1 but message indicates failure: $norm")
                    callback.onError(norm)
                    return
                }
            }
            // These are vars assigned inside the when below. Values already read are kept even if
            // a later message_id read throws and the id falls back to 0.
            var isDeletedByReceiver = 0
            var canRelay = 0
            val messageId = try {
                val data = jsonObject.get("data")
                when {
                    data == null -> 0
                    data.isJsonNull -> 0
                    data.isJsonPrimitive && (data as JsonPrimitive).isNumber -> data.asInt
                    data.isJsonObject -> {
                        val obj = data.asJsonObject
                        isDeletedByReceiver = try {
                            obj.get("is_deleted_by_receiver")?.asInt ?: 0
                        } catch (e: Exception) {
                            0
                        }
                        canRelay = try {
                            obj.get("can_relay")?.asInt ?: 0
                        } catch (e: Exception) {
                            0
                        }
                        // Id keys are tried in order: message_id, then id, then msg_id. For
                        // example, data {"id":57,"can_relay":1} gives messageId 57, canRelay 1 and
                        // isDeletedByReceiver 0. A bare numeric data such as 42 gives 42, and a
                        // string data gives 0.
                        obj.get("message_id")?.asInt
                            ?: obj.get("id")?.asInt
                            ?: obj.get("msg_id")?.asInt
                            ?: 0
                    }
                    else -> 0
                }
            } catch (e: Exception) {
                // Any exception while extracting the id, such as a non-numeric message_id, yields
                // 0 instead of failing the send.
                0
            }
            if (messageId > 0) {
                AppLogger.d(TAG, "sendMessage success: msgId=$messageId, isDeletedByReceiver=$isDeletedByReceiver")
            } else {
                AppLogger.w(TAG, "sendMessage success but no valid messageId; treat as success with messageId=0")
            }
            // Success is reported even when messageId is 0, as logged just above.
            callback.onSuccess(SendMessageResponse(chatId = chatId, id = messageId, isDeletedByReceiver = isDeletedByReceiver, canRelay = canRelay))
        } catch (e: Exception) {
            AppLogger.e(TAG, "sendMessage parse error: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
