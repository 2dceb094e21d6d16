/*
 * Parses the reply to removing a group from a grouping directly with Gson's JsonParser, logging
 * under tag "NetworkManager", and reports the result to a NetworkManager.Callback<Any>.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** 从分组移除群 */
internal class RemoveGroupFromGroupingCallback(
    private val callback: NetworkManager.Callback<Any>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("NetworkManager", "removeGroupFromGrouping failed: ${e.message}")
        callback.onError(e.message ?: "请求失败")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val bodyStr = response.body?.string()
            AppLogger.d("NetworkManager", "removeGroupFromGrouping response code: ${response.code}, body: $bodyStr")

            // Unlike MoveGroupToGroupingCallback, this treats a null or empty body as an error,
            // not success. A body of only spaces passes this check and then fails during parsing.
            if (bodyStr.isNullOrEmpty()) {
                callback.onError("服务器返回空响应")
                return
            }

            val jsonResponse = JsonParser.parseString(bodyStr).asJsonObject
            // The "code" field is required: if it is absent, get returns null and asInt throws,
            // which lands in the catch. Only 1 counts as success, and a missing "message" on the
            // error path also ends in the catch.
            val code = jsonResponse.get("code").asInt
            if (code == 1) {
                callback.onSuccess(Any())
            } else {
                val message = jsonResponse.get("message").asString
                AppLogger.e("NetworkManager", "removeGroupFromGrouping error: $message")
                callback.onError(message)
            }
        } catch (e: Exception) {
            AppLogger.e("NetworkManager", "removeGroupFromGrouping parse error: ${e.message}, ${e.stackTraceToString()}")
            callback.onError(e.message ?: "解析错误")
        }
    }
}
