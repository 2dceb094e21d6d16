/*
 * Reports an avatar update as "Success" when NetworkManager.parseStringResponse accepts the
 * response. Otherwise it sends the message of the thrown exception or network failure to onError,
 * defaulting to English text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/**
 * 更新头像请求回调
 * 处理更新用户头像的请求响应
 */
class UpdateAvatarCallback(
    private val callback: NetworkManager.Callback<String>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess("Success")
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
