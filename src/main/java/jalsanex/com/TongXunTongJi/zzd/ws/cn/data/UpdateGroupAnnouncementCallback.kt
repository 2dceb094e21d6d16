/*
 * Reports a group-announcement update as a null success when NetworkManager.parseStringResponse
 * returns without throwing. Its exceptions and network failures are passed to onError, with
 * Chinese fallback text for a missing message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/**
 * 更新群公告请求回调
 * 处理更新群公告的请求响应
 */
class UpdateGroupAnnouncementCallback(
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
