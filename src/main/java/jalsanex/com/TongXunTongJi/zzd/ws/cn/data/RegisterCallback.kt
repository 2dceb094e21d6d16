/*
 * Decodes a registration reply into RegisterData through NetworkManager.parseResponse with
 * RegisterTypeToken, and reports it to a NetworkManager.Callback<RegisterData>.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class RegisterCallback(
    private val callback: NetworkManager.Callback<RegisterData>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, RegisterTypeToken())
            // A null decode result becomes an "Empty response data" error, so onSuccess never
            // receives null.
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
