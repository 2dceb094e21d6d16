/*
 * Turns the group manager list response into a List<GroupMember> for a NetworkManager.Callback. A
 * file-private TypeToken keeps the element type for NetworkManager.parseResponse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import com.google.gson.reflect.TypeToken

/**
 * 群管理员列表 TypeToken（用于解析 GroupMember 列表）
 */
private class GroupManagerListTypeToken : TypeToken<List<GroupMember>>()

/**
 * 获取群管理员列表 Callback
 */
internal class GroupManagerListCallback(
    private val callback: NetworkManager.Callback<List<GroupMember>>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val data = NetworkManager.parseResponse(response, GroupManagerListTypeToken())
            // A null result from parseResponse is reported as success with an empty list, not as
            // an error.
            callback.onSuccess(data ?: emptyList())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
