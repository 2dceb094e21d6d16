/*
 * Decodes a response into CreateChatResponse through NetworkManager.parseResponse with a
 * CreateChatTypeToken and hands it to a NetworkManager.Callback, or reports the failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateChatResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CreateChatCallback(
    private val callback: NetworkManager.Callback<CreateChatResponse>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, CreateChatTypeToken())
            // A null parse result becomes an error because the callback expects a non-null value.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
