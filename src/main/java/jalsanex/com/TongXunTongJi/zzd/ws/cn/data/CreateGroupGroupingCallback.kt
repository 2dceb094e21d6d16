/*
 * Parses the body with NetworkManager.gson into GroupGroupingResponse and passes its data to a
 * NetworkManager.Callback only when code is 1 and data is present. Otherwise the response's
 * message, or the exception text, goes to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGroupingResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 创建群分组回调
 */
class CreateGroupGroupingCallback(
    private val callback: NetworkManager.Callback<GroupGrouping>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "[群分组] 创建失败: ${e.message}")
        callback.onError(e.message ?: "请求失败")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string()
            AppLogger.d("A1a1", "[群分组] 创建响应: $body")
            val result = NetworkManager.gson.fromJson(body, GroupGroupingResponse::class.java)
            // Both conditions are required, so a code of 1 with null data goes to the else branch.
            if (result.code == 1 && result.data != null) {
                callback.onSuccess(result.data)
            } else {
                callback.onError(result.message)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "[群分组] 创建解析错误: ${e.message}")
            // The message is built from a string template, so an exception without a message
            // produces "创建失败: null".
            callback.onError("创建失败: ${e.message}")
        }
    }
}
