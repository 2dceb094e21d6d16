/*
 * Bridges an OkHttp call to a NetworkManager.Callback: network failures and parse exceptions
 * become onError, and a response that parses without error becomes onSuccess(null).
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 接受好友申请回调
 */
class AcceptFriendRequestCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // This call is used only for the exception it may throw, and the parsed value is
            // discarded.
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
