/*
 * Adapts an OkHttp logout call to a NetworkManager.Callback<String>, where transport failures and
 * any exception from NetworkManager.parseStringResponse both go to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class LogoutCallback(
    private val callback: NetworkManager.Callback<String>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The parsed value is discarded. Only whether this call throws decides between the
            // fixed "Success" text and an error.
            NetworkManager.parseStringResponse(response)
            callback.onSuccess("Success")
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
