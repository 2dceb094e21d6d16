/*
 * Decodes the one-click login reply into LoginData for a NetworkManager.Callback<LoginData>. The
 * JSON "code" field chooses the outcome: 6 asks for a password to be bound, 1 succeeds, and any
 * other value is an error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class OneClickLoginCallback(
    private val callback: NetworkManager.Callback<LoginData>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val responseBody = response.body?.string() ?: ""
            val jsonResponse = JsonParser.parseString(responseBody).asJsonObject
            // An absent code becomes -1, so it falls through to the error branch.
            val code = jsonResponse.get("code")?.asInt ?: -1
            if (code == 6) {
                val dataEl = jsonResponse.get("data")
                val bindToken = if (dataEl != null && dataEl.isJsonObject) {
                    dataEl.asJsonObject.get("bind_token")?.asString ?: ""
                } else ""
                // The bind token is carried inside the error string after the
                // "BIND_PASSWORD_REQUIRED:" prefix. If data is missing or is not an object, the
                // string ends right after the colon.
                callback.onError("BIND_PASSWORD_REQUIRED:$bindToken")
                return
            }
            if (code == 1) {
                val data = jsonResponse.get("data")
                val loginData = NetworkManager.gson.fromJson(data, LoginData::class.java)
                callback.onSuccess(loginData)
            } else {
                val message = jsonResponse.get("message")?.asString ?: "Error"
                callback.onError(message)
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
