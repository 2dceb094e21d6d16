/*
 * Decodes the reply to binding a password during registration into RegisterBindPasswordResponse,
 * via NetworkManager.parseResponse and RegisterBindPasswordTypeToken, and reports it to a
 * NetworkManager.Callback of that type.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.RegisterBindPasswordResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class RegisterBindPasswordCallback(
    private val callback: NetworkManager.Callback<RegisterBindPasswordResponse>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, RegisterBindPasswordTypeToken())
            // Only a non-null result reaches onSuccess. A null result becomes "Empty response
            // data", and a thrown exception becomes its message or "Parse error".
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
