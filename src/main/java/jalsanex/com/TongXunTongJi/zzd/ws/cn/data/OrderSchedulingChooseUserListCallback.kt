/*
 * Handles the user list for order scheduling: parseResponse reads the body with
 * OrderSchedulingChooseUserListTypeToken, and the list goes to onSuccess.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser

/**
 * 订单调度选择用户列表 Callback
 */
internal class OrderSchedulingChooseUserListCallback(
    private val callback: NetworkManager.Callback<List<OrderSchedulingUser>>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val data = NetworkManager.parseResponse(response, OrderSchedulingChooseUserListTypeToken())
            // A null result yields an empty list, and parsing exceptions go to onError.
            callback.onSuccess(data ?: emptyList())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
