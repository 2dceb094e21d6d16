/*
 * Maps an OkHttp response onto a NetworkManager.Callback without a payload, so onSuccess always
 * gets null and errors carry the exception message or an English fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 删除好友申请回调
 */
class DeleteFriendRequestCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            // Reached only if the parse above did not throw.
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
