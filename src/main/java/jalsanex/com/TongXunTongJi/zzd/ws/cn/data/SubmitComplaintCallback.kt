/*
 * Handles a complaint submission by reading the body as a JSON object, where a "code" of 1 means
 * success with a null value. Other codes report the server "message" or a Chinese default. Parse
 * problems, such as a body that is not a JSON object, fall into the catch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

class SubmitComplaintCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val bodyString = response.body?.string()
            val json = JsonParser.parseString(bodyString).asJsonObject
            val code = json.get("code").asInt
            if (code == 1) {
                callback.onSuccess(null)
            } else {
                callback.onError(json.get("message")?.asString ?: "提交投诉失败")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
