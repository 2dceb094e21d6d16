/*
 * Decodes a password-login reply into LoginData through NetworkManager.parseResponse with
 * PasswordLoginTypeToken, and sends the result to a NetworkManager.Callback<LoginData>.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class PasswordLoginCallback(
    private val callback: NetworkManager.Callback<LoginData>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, PasswordLoginTypeToken())
            // A null result from parseResponse is reported as "Empty response data" instead of
            // being passed on, so onSuccess never receives null.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
