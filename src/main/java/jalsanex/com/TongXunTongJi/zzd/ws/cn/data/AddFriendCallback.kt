/*
 * Adapts an OkHttp response to a NetworkManager.Callback; the request counts as successful only
 * when parseStringResponse returns without throwing, and no data is delivered.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 添加好友回调
 */
class AddFriendCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // e.message may be null, so a fixed fallback text is used.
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
