/*
 * Reads the group-grouping reply as text, logs it, decodes it with Gson into
 * GroupGroupingListResponse and reports the list or an error to the wrapped callback. Checks run
 * in order: empty body, null parse result, then code. Only code 1 yields the data list. Each
 * failing stage returns early, so the callback fires once.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGroupingListResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 群分组列表响应回调
 */
class GroupGroupingListCallback(
    private val callback: NetworkManager.Callback<List<GroupGrouping>>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "[群分组] 获取列表失败: ${e.message}")
        callback.onError(e.message ?: "请求失败")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string()
            AppLogger.d("A1a1", "[群分组] 获取列表响应: $body")
            
            // A body that is null or "" stops here before Gson sees it.
            if (body.isNullOrEmpty()) {
                AppLogger.e("A1a1", "[群分组] 获取列表响应为空")
                callback.onError("响应为空")
                return
            }
            
            val res = NetworkManager.gson.fromJson(body, GroupGroupingListResponse::class.java)
            
            // Gson returns null for a body made only of whitespace, and that case lands here.
            if (res == null) {
                AppLogger.e("A1a1", "[群分组] 获取列表解析结果为空")
                callback.onError("解析失败")
                return
            }
            
            if (res.code == 1) {
                // On success, a null data field gives an empty list rather than an error.
                val list = res.data ?: emptyList()
                AppLogger.d("A1a1", "[群分组] 获取列表成功, 数量: ${list.size}")
                list.forEach { group ->
                    AppLogger.d("A1a1", "[群分组] - id=${group.id}, name=${group.name}, groupNum=${group.groupNum}, isAdd=${group.isAdd}")
                }
                callback.onSuccess(list)
            } else {
                AppLogger.e("A1a1", "[群分组] 获取列表错误: ${res.message}")
                callback.onError(res.message)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "[群分组] 获取列表解析错误: ${e.message}")
            callback.onError(e.message ?: "解析错误")
        }
    }
}
