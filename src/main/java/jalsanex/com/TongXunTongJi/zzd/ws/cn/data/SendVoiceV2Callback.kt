/*
 * Handles the OkHttp result of sending a voice message for one chat and voice id, producing a
 * SendMessageResponse or an error message for the caller's NetworkManager.Callback. The body is
 * read once into a string, then NetworkManager.parseSendVoiceResponse decides the outcome from the
 * chat id, HTTP status and that text, and any exception it throws is reported through onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/** 发送语音消息（V2）的响应回调 */
class SendVoiceV2Callback(
    private val chatId: Int,
    private val voiceId: Int,
    private val callback: NetworkManager.Callback<SendMessageResponse>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "sendVoiceV2 onFailure chatId=$chatId voiceId=$voiceId", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        val httpCode = response.code
        // If reading the body fails, the error is logged and the body becomes an empty string, so
        // parsing still runs and its result decides what the caller receives.
        val rawBody = try {
            response.body?.string().orEmpty()
        } catch (e: Exception) {
            AppLogger.e("A1a1", "sendVoiceV2 read body failed chatId=$chatId http=$httpCode", e)
            ""
        }
        try {
            val result = NetworkManager.parseSendVoiceResponse(chatId, httpCode, rawBody)
            AppLogger.d(
                "A1a1",
                "sendVoiceV2 success chatId=$chatId messageId=${result.messageId} http=$httpCode"
            )
            callback.onSuccess(result)
        } catch (e: Exception) {
            AppLogger.e(
                "A1a1",
                "sendVoiceV2 failed chatId=$chatId http=$httpCode body=${rawBody.take(200)}",
                e
            )
            callback.onError(e.message ?: "Send error")
        }
    }
}
