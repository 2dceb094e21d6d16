/*
 * Reads the groups inside one grouping as text, logs them, decodes them with Gson into
 * GroupInGroupingListResponse and reports to the wrapped callback. An empty body, a null parse
 * result or a code other than 1 each end in onError and return, so the callback fires once. Code 1
 * unwraps the nested data.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGroupingListResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 群分组下群列表响应回调
 */
class GroupListInGroupingCallback(
    private val callback: NetworkManager.Callback<List<GroupInGrouping>>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "[群分组下群列表] 请求失败: ${e.message}")
        callback.onError(e.message ?: "请求失败")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string()
            AppLogger.d("A1a1", "[群分组下群列表] 响应: $body")
            
            // Null or "" is rejected before Gson runs. A whitespace-only body instead reaches the
            // null check below.
            if (body.isNullOrEmpty()) {
                AppLogger.e("A1a1", "[群分组下群列表] 响应为空")
                callback.onError("响应为空")
                return
            }
            
            val res = NetworkManager.gson.fromJson(body, GroupInGroupingListResponse::class.java)
            
            if (res == null) {
                AppLogger.e("A1a1", "[群分组下群列表] 解析结果为空")
                callback.onError("解析失败")
                return
            }
            
            if (res.code == 1) {
                // The groups sit one level down, in data.data. A null at either level gives an
                // empty list.
                val list = res.data?.data ?: emptyList()
                AppLogger.d("A1a1", "[群分组下群列表] 获取成功, 数量: ${list.size}")
                list.forEach { group ->
                    AppLogger.d("A1a1", "[群分组下群列表] - id=${group.id}, chatId=${group.chatId}, name=${group.name}")
                }
                callback.onSuccess(list)
            } else {
                AppLogger.e("A1a1", "[群分组下群列表] 错误: ${res.message}")
                callback.onError(res.message)
            }
        } catch (e: Exception) {
            // Malformed JSON lands here.
            AppLogger.e("A1a1", "[群分组下群列表] 解析错误: ${e.message}")
            callback.onError(e.message ?: "解析错误")
        }
    }
}
