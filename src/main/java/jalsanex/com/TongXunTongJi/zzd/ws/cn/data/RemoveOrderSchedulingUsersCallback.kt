/*
 * Adapts the OkHttp result of the order-scheduling user removal request to
 * NetworkManager.Callback. A transport IOException or any exception thrown by
 * NetworkManager.parseStringResponse goes to onError; otherwise the parsed string is discarded and
 * onSuccess receives null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 订单调度 - 删除用户（使用 okhttp3.Callback 直接请求）。
 */
class RemoveOrderSchedulingUsersCallback(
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
