/*
 * Handles the HTTP result of marking one voice message as read; chatId and messageId appear only
 * in logs. Network and body-read failures reach the optional callback's onError. Otherwise
 * NetworkManager.parseStringResponse decides the outcome: "ok" on success, or the thrown
 * exception's message. With a null callback, results are only logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 语音消息已读回调
 * 用于标记语音消息为已读时的网络回调处理
 */
class VoiceMessageReadCallback(
    private val chatId: Int,
    private val messageId: Int,
    private val callback: NetworkManager.Callback<String>?
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "voiceMessageRead 失败: chat_id=$chatId, message_id=$messageId, error=${e.message}", e)
        callback?.onError(e.message ?: "Network error")
    }
    
    override fun onResponse(call: Call, response: Response) {
        // peekBody copies the body for logging without consuming it, so parseStringResponse can
        // still read it. A read IOException goes through onFailure, then returns.
        val responseBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: IOException) { onFailure(call, e); return }
        AppLogger.d("A1a1", "voiceMessageRead 响应: code=${response.code}, body=$responseBody")
        
        try {
            NetworkManager.parseStringResponse(response)
            AppLogger.d("A1a1", "voiceMessageRead 成功: chat_id=$chatId, message_id=$messageId 已标记为已读")
            AppLogger.d("A1a1", "==========================================")
            // The parsed value is discarded. An exception thrown inside onSuccess is also caught
            // below and reported through onError.
            callback?.onSuccess("ok")
        } catch (e: Exception) {
            AppLogger.e("A1a1", "voiceMessageRead 解析错误: chat_id=$chatId, message_id=$messageId, http=${response.code}", e)
            callback?.onError(e.message ?: "Parse error")
        }
    }
}
