/*
 * Turns one page of blacklist JSON into a BlacklistPage for the wrapped NetworkManager.Callback.
 * The reply's code must be 1. Its data object holds an inner data array of entries and the paging
 * fields. safePage and safeLimit are the caller's request values and fill any paging field the
 * server omits.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistPage
import com.google.gson.JsonObject

/** 黑名单分页列表回调 */
internal class BlacklistPageCallback(
    private val callback: NetworkManager.Callback<BlacklistPage>,
    private val safePage: Int,
    private val safeLimit: Int
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val jsonString = response.body?.string() ?: throw Exception("Empty response")
            val wrapper = NetworkManager.gson.fromJson(jsonString, JsonObject::class.java)
            // A missing code reads as -1, so that reply fails with its message field as the error
            // text.
            val code = wrapper.get("code")?.asInt ?: -1
            if (code != 1) {
                throw Exception(wrapper.get("message")?.asString ?: "Unknown error")
            }
            val outer = wrapper.getAsJsonObject("data")
            if (outer == null) {
                // A reply without a data object still succeeds, as an empty page whose page and
                // last page both equal safePage.
                callback.onSuccess(BlacklistPage(safePage, safePage, safeLimit, 0, emptyList()))
                return
            }
            val dataArray = outer.getAsJsonArray("data")
            val list = mutableListOf<BlacklistItem>()
            dataArray?.forEach { elem ->
                val o = elem.asJsonObject
                // The id fills both id and userId; a missing id becomes 0, and missing strings
                // become empty.
                val id = o.get("id")?.asInt ?: 0
                list.add(
                    BlacklistItem(
                        id = id,
                        userId = id,
                        name = o.get("name")?.asString ?: "",
                        avatarUrl = o.get("avatar_url")?.asString ?: "",
                        remark = o.get("remark")?.asString ?: ""
                    )
                )
            }
            val page = outer.get("page")?.asInt ?: safePage
            // For example, data {"total":3} with safePage 2 and safeLimit 20 gives page 2,
            // lastPage 2, limit 20, total 3.
            val lastPage = outer.get("last_page")?.asInt ?: outer.get("lastPage")?.asInt ?: safePage
            val limit = outer.get("limit")?.asInt ?: safeLimit
            val total = outer.get("total")?.asInt ?: 0
            callback.onSuccess(BlacklistPage(page, lastPage, limit, total, list))
        } catch (e: Exception) {
            // This also catches non-object array elements and anything thrown by onSuccess; an
            // exception without a message reports "Parse error".
            callback.onError(e.message ?: "Parse error")
        }
    }
}
