/*
 * Bridges the push-token upload's OkHttp callback to NetworkManager.Callback. onResponse counts on
 * NetworkManager.parseStringResponse throwing to signal failure and ignores its return value. A
 * null exception message falls back to a fixed text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 上报推送token（使用 okhttp3.Callback 直接请求）。
 */
class ReportPushTokenCallback(
    private val callback: NetworkManager.Callback<Any?>,
) : Callback {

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
