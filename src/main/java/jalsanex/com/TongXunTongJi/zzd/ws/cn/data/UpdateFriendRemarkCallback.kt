/*
 * Reports a friend-remark update as a null success when NetworkManager.parseStringResponse returns
 * without throwing. Its exceptions and network failures are passed to onError, with English
 * fallback text for a missing message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/**
 * 更新好友备注请求回调
 * 处理更新好友备注的请求响应
 */
class UpdateFriendRemarkCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
