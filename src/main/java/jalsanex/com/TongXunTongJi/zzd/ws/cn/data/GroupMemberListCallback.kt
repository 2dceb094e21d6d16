/*
 * Delivers the group member list by parsing the response with the shared GroupMemberListTypeToken;
 * transport errors go to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember

/**
 * 群成员列表 Callback
 */
internal class GroupMemberListCallback(
    private val callback: NetworkManager.Callback<List<GroupMember>>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val data = NetworkManager.parseResponse(response, GroupMemberListTypeToken())
            // A null parse result becomes an empty list; anything parseResponse throws is
            // forwarded to onError with a fallback message.
            callback.onSuccess(data ?: emptyList())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
