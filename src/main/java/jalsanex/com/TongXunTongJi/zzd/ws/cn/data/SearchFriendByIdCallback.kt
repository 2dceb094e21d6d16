/*
 * Parses the search-by-ID response into SearchUserResponse through NetworkManager.parseResponse
 * with SearchFriendByIdTypeToken. The result goes to NetworkManager.Callback. A null result is
 * reported as "User not found", and IOExceptions and parse exceptions are reported with their
 * message or a fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 按 ID 搜索好友（使用 okhttp3.Callback 直接请求）。
 */
class SearchFriendByIdCallback(
    private val callback: NetworkManager.Callback<SearchUserResponse>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, SearchFriendByIdTypeToken())
            // A null parse result is treated as no matching user and is not passed to onSuccess.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("User not found")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
