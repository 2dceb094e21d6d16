/*
 * Handles the reply to an order-dispatch submission with org.json, logging under the
 * NetworkManager tag. The body is parsed as a JSONObject, and an empty body makes that constructor
 * throw into the parse-error catch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class SubmitOrderSchedulingCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("NetworkManager", "submitOrderScheduling: network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val bodyString = response.body?.string() ?: ""
            AppLogger.d("NetworkManager", "submitOrderScheduling response: $bodyString")
            val json = JSONObject(bodyString)
            val code = json.optInt("code", -1)
            val message = json.optString("message", "")
            // optInt defaults "code" to -1 and optString defaults "message" to empty. A missing
            // code therefore fails, and an empty message is replaced by the Chinese default.
            if (code == 1) {
                callback.onSuccess(null)
            } else {
                callback.onError(message.ifEmpty { "派单失败" })
            }
        } catch (e: Exception) {
            AppLogger.e("NetworkManager", "submitOrderScheduling: parse error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
