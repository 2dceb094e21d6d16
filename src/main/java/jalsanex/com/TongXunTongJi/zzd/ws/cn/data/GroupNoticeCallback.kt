/*
 * Parses the group notice response by hand: it reads the body, requires the envelope code to be 1,
 * and maps the data object onto GroupNoticeData with a new Gson.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupNoticeData
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 获取群公告 Callback
 */
internal class GroupNoticeCallback(
    private val callback: NetworkManager.Callback<GroupNoticeData>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            // There is no HTTP status check, so success depends only on the JSON code; a missing
            // code defaults to -1 and fails with the server message or a fixed text.
            val body = response.body?.string() ?: throw Exception("Empty response")
            val jsonObject = Gson().fromJson(body, JsonObject::class.java)
            if ((jsonObject.get("code")?.asInt ?: -1) != 1) {
                val msg = jsonObject.get("message")?.asString ?: "Unknown error"
                throw Exception(msg)
            }
            val data = jsonObject.getAsJsonObject("data")
            val groupNotice = Gson().fromJson(data, GroupNoticeData::class.java)
            callback.onSuccess(groupNotice)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
