/*
 * Fetches the complaint categories. The reply is parsed by hand with JsonParser, and each category
 * becomes a ComplaintType, which is delivered to the wrapped callback when code is 1. Other codes
 * and all exceptions go to onError, using the server message or a Chinese fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ComplaintType

/** 投诉分类回调 */
internal class ComplaintTypesCallback(
    private val callback: NetworkManager.Callback<List<ComplaintType>>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val jsonString = response.body?.string()
            val wrapper = com.google.gson.JsonParser.parseString(jsonString).asJsonObject
            // A missing code field makes get return null, and the asInt call then throws, so the
            // catch below reports it.
            val code = wrapper.get("code").asInt
            if (code == 1) {
                val dataArray = wrapper.getAsJsonArray("data")
                // Every element needs id, title and input. One bad entry fails the whole list. A
                // missing data array yields an empty list.
                val list = dataArray?.map { element ->
                    val obj = element.asJsonObject
                    ComplaintType(
                        id = obj.get("id").asInt,
                        title = obj.get("title").asString,
                        input = obj.get("input").asInt
                    )
                }
                callback.onSuccess(list ?: emptyList())
            } else {
                callback.onError(wrapper.get("message")?.asString ?: "获取投诉分类失败")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
