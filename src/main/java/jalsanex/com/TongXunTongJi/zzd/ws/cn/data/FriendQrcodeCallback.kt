/*
 * Fetches the friend QR code. It reads the wrapper JSON, requires code 1, and passes the string at
 * data.qrcode to the wrapped callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonObject

/** 好友二维码回调（返回 json data.qrcode） */
internal class FriendQrcodeCallback(
    private val callback: NetworkManager.Callback<String>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val jsonString = response.body?.string() ?: throw Exception("Empty response")
            val wrapper = NetworkManager.gson.fromJson(jsonString, JsonObject::class.java)
            val code = wrapper.get("code")?.asInt ?: -1
            if (code != 1) {
                throw Exception(wrapper.get("message")?.asString ?: "Unknown error")
            }
            val outer = wrapper.getAsJsonObject("data")
            // A missing data object or qrcode field still succeeds, with an empty string, so
            // callers must check for empty.
            val qrcode = outer?.get("qrcode")?.asString ?: ""
            callback.onSuccess(qrcode)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
