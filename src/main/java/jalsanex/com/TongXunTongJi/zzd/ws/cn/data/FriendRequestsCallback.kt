/*
 * Adapts an OkHttp reply holding friend requests to NetworkManager.Callback.
 * NetworkManager.parseResponse decodes the body through a FriendRequestListType token.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FriendRequestsCallback(private val cb: NetworkManager.Callback<List<FriendRequest>>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        cb.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val typeToken = FriendRequestListType()
            val list = NetworkManager.parseResponse(response, typeToken)
            // A null parse result is delivered as an empty list, so onSuccess never receives null.
            cb.onSuccess(list ?: emptyList())
        } catch (e: Exception) {
            cb.onError(e.message ?: "Parse error")
        }
    }
}
