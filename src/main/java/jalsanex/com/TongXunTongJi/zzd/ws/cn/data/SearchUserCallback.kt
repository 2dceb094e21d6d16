/*
 * Same flow as the by-ID search: NetworkManager.parseResponse with SearchUserTypeToken produces a
 * SearchUserResponse for onSuccess. A null result becomes onError("User not found"), and
 * exceptions become onError with their message or "Parse error".
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 搜索用户（使用 okhttp3.Callback 直接请求）。
 */
class SearchUserCallback(
    private val callback: NetworkManager.Callback<SearchUserResponse>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, SearchUserTypeToken())
            // Null is mapped to an error here because the callback's type argument is non-null.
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
