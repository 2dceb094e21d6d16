/*
 * Gets the unread friend-request count by handing the reply to NetworkManager.parseResponse with
 * an Int TypeToken. Any exception it raises ends in onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

internal class GetUnreadFriendRequestCountCallback(
    private val callback: NetworkManager.Callback<Int>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val count = NetworkManager.parseResponse(response, object : TypeToken<Int>() {})
            // A null result is reported as 0, not as an error.
            callback.onSuccess(count ?: 0)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
