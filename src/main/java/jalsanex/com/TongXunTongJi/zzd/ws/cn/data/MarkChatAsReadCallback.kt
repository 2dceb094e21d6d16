/*
 * Handles the reply to a mark-chat-as-read request, logging under tag "A1a1" and forwarding to an
 * optional NetworkManager.Callback<Any>. Success means only that
 * NetworkManager.parseStringResponse returned without throwing, and its result is ignored.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * markChatAsRead 接口的 Callback 实现
 */
internal class MarkChatAsReadCallback(
    private val callback: NetworkManager.Callback<Any>?,
    private val chatId: Int
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "markChatAsRead network error", e)
        callback?.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            AppLogger.d("A1a1", "markChatAsRead success for chatId=$chatId")
            // The callback is nullable, so a caller may send the request without listening for the
            // result, and both outcomes are still logged.
            callback?.onSuccess(Any())
        } catch (e: Exception) {
            AppLogger.e("A1a1", "markChatAsRead error", e)
            callback?.onError(e.message ?: "标记失败")
        }
    }
}
