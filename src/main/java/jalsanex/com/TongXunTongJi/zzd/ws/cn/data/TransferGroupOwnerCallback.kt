/*
 * Turns the reply to a group-owner transfer into a null success when
 * NetworkManager.parseStringResponse returns normally. Its exceptions and network failures go to
 * onError, with Chinese fallback text when the message is missing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/**
 * 移交群主请求回调
 * 处理转让群主的请求响应
 */
class TransferGroupOwnerCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
