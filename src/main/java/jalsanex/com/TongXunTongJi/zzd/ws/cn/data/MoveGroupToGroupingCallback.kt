/*
 * Parses the reply to moving a group into a grouping itself with NetworkManager.gson, not the
 * shared parse helpers, and reports the result to a NetworkManager.Callback<Any>.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class MoveGroupToGroupingCallback(
    private val callback: NetworkManager.Callback<Any>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "请求失败")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val responseBody = response.body?.string()?.trim()
            AppLogger.d("A1a1", "[群分组] moveGroupToGrouping 响应: $responseBody")
            // Because trim() runs before this check, a blank or whitespace-only body counts as
            // success.
            if (responseBody.isNullOrEmpty()) {
                callback.onSuccess(Any())
                return
            }
            val json = NetworkManager.gson.fromJson(responseBody, JsonObject::class.java)
            // A missing "code" field becomes 0 and takes the error branch. For example,
            // {"message":"x"} is reported as "x".
            val resultCode = if (json.has("code")) json.get("code").asInt else 0
            if (resultCode == 1) {
                callback.onSuccess(Any())
            } else {
                val msg = if (json.has("message")) json.get("message").asString else "操作失败"
                callback.onError(msg)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "[群分组] moveGroupToGrouping 解析错误", e)
            // Malformed JSON or a non-numeric code ends up here, and the exception text is added
            // after the prefix.
            callback.onError("设置失败：${e.message}")
        }
    }
}
