/*
 * Delivers the outcome of an OkHttp call to a NetworkManager.Callback with no payload, using
 * Chinese fallback texts when an exception has no message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 取消群管理员设置回调
 */
class CancelGroupManagerCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // Success depends only on this call not throwing, and its return value is ignored.
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
