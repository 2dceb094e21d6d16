/*
 * Delivers dispatch order records. NetworkManager.parseResponse turns the reply into a list, and a
 * null result becomes an empty list. Transport or parse failures reach onError with the exception
 * message or a Chinese fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord
import com.google.gson.reflect.TypeToken

/** 调度指令列表分页回调 */
internal class DispatchOrderListPageCallback(
    private val callback: NetworkManager.Callback<List<DispatchOrderRecord>>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val result = NetworkManager.parseResponse<List<DispatchOrderRecord>>(response, object : TypeToken<List<DispatchOrderRecord>>() {})
            callback.onSuccess(result ?: emptyList())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
