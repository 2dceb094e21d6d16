/*
 * Forwards an OkHttp result to a NetworkManager.Callback, using Chinese fallback messages for
 * errors and passing null on success because no value is extracted.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 添加订单调度人员回调
 */
class AddOrderSchedulingUsersCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            // This call sits inside the try, so an exception thrown by onSuccess is also reported
            // through onError.
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
