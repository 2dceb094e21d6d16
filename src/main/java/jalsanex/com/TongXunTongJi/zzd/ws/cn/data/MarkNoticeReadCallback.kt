/*
 * Turns the reply to a mark-notice-read request into a NetworkManager.Callback<Any> result, using
 * Chinese fallback messages when an exception has no text. Success only requires
 * parseStringResponse to return without throwing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class MarkNoticeReadCallback(
    private val callback: NetworkManager.Callback<Any>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(Any())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
