/*
 * Turns the reply into a User through NetworkManager.parseResponse with a User TypeToken, then
 * calls exactly one of onSuccess or onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import com.google.gson.reflect.TypeToken

internal class GetUserInfoCallback(
    private val callback: NetworkManager.Callback<User>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val user = NetworkManager.parseResponse(response, object : TypeToken<User>() {})
            // A null parse result is reported as "Empty response data" and is not passed on.
            if (user != null) {
                callback.onSuccess(user)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
