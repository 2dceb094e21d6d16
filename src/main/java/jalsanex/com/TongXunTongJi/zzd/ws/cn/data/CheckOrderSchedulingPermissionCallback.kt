/*
 * Reports an OkHttp result to a NetworkManager.Callback without reading any value from the
 * response: success only means parseStringResponse did not throw, and onSuccess always gets null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 检查订单调度权限回调
 */
class CheckOrderSchedulingPermissionCallback(
    private val callback: NetworkManager.Callback<Any?>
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
