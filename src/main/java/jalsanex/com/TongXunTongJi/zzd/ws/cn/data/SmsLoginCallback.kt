/*
 * Delivers SMS-login results: NetworkManager.parseResponse reads the response as LoginData using
 * SmsLoginDataTypeToken. A null result is reported as "Empty response data" instead of a success,
 * and parse exceptions and network failures go to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

class SmsLoginCallback(
    private val callback: NetworkManager.Callback<LoginData>
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, SmsLoginDataTypeToken())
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
