/*
 * Relays an OkHttp response to a NetworkManager.Callback, signalling success with null once
 * parseStringResponse accepts it, and failure with the exception's message or a fixed fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 确认PC登录回调
 */
class ConfirmPcLoginCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
