/*
 * Turns the OkHttp reply to a group-grouping edit into a NetworkManager.Callback result. If the
 * request fails, or reading or parsing throws, the error goes to onError with the "编辑失败:" prefix.
 * A JSON "code" of 1 gives onSuccess(null). Any other code forwards the server's "message" field.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 编辑群分组回调
 */
class EditGroupGroupingCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "[群分组] 编辑失败: ${e.message}")
        callback.onError(e.message ?: "请求失败")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            val responseBody = response.body?.string()
            AppLogger.d("A1a1", "[群分组] 编辑响应: $responseBody")
            
            // A body that is not a JSON object, or one with no "code" field, throws and lands in
            // the catch below.
            val jsonObject = JsonParser.parseString(responseBody).asJsonObject
            val code = jsonObject.get("code").asInt
            
            if (code == 1) {
                callback.onSuccess(null)
            } else {
                // If this field is missing, this throws, and the exception text is reported
                // instead.
                val message = jsonObject.get("message").asString
                callback.onError(message)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "[群分组] 编辑解析错误: ${e.message}")
            callback.onError("编辑失败: ${e.message}")
        }
    }
}
