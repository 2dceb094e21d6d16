/*
 * Handles the reply to a mark-message-read request for an optional NetworkManager.Callback<Any>.
 * It logs the HTTP code and raw body, then passes the same response to
 * NetworkManager.parseStringResponse to decide success.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class MarkMessageReadCallback(
    private val callback: NetworkManager.Callback<Any>?
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "markMessageRead onFailure: ${e.message}")
        callback?.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        // peekBody copies the body without consuming it, so parseStringResponse can still read the
        // body afterwards. If the copy fails, the method reports through onFailure and returns
        // early.
        val responseBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: IOException) { onFailure(call, e); return }
        AppLogger.d("A1a1", "markMessageRead onResponse: code=${response.code}, body=$responseBody")
        try {
            NetworkManager.parseStringResponse(response)
            callback?.onSuccess(Any())
        } catch (e: Exception) {
            AppLogger.e("A1a1", "markMessageRead parse error: ${e.message}")
            callback?.onError(e.message ?: "Parse error")
        }
    }
}
