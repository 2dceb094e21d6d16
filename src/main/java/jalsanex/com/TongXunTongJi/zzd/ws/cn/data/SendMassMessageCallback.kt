/*
 * Reads the mass-message response body with JsonParser and succeeds only when "code" is 1.
 * Otherwise it reports the server's "message", and any parsing or field-access exception goes to
 * onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 群发消息（使用 okhttp3.Callback 直接请求）。
 */
class SendMassMessageCallback(
    private val callback: NetworkManager.Callback<Any?>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "请求失败")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val responseBody = response.body?.string()
            val jsonObject = JsonParser.parseString(responseBody).asJsonObject
            // If "code" or, below, "message" is missing, get returns null and the accessor throws.
            // The catch then reports the exception message.
            val code = jsonObject.get("code").asInt
            if (code == 1) {
                callback.onSuccess(null)
            } else {
                val message = jsonObject.get("message").asString
                callback.onError(message)
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
