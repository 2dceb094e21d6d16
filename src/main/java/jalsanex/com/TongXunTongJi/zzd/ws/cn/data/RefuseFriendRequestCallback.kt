/*
 * Reports the outcome of refusing a friend request to a NetworkManager.Callback<Any>. Network
 * failures and any exception from NetworkManager.parseStringResponse become onError, with fallback
 * text when the exception message is null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class RefuseFriendRequestCallback(
    private val callback: NetworkManager.Callback<Any>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            // 只校验响应，不解析data，直接回调成功
            callback.onSuccess(Any())
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
