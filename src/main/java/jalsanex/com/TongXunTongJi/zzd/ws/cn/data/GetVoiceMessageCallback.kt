/*
 * Parses the voice-message reply into VoiceMessageData through NetworkManager.parseResponse and
 * logs both outcomes. Any exception goes to onError, with a fixed fallback text when the exception
 * has no message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceMessageData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.reflect.TypeToken

internal class GetVoiceMessageCallback(
    private val callback: NetworkManager.Callback<VoiceMessageData>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "getVoiceMessage network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val data = NetworkManager.parseResponse(response, object : TypeToken<VoiceMessageData>() {})
            AppLogger.d("A1a1", "getVoiceMessage success")
            // If parsing yields null, the !! throws a NullPointerException, which the catch
            // reports through onError.
            callback.onSuccess(data!!)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getVoiceMessage error", e)
            callback.onError(e.message ?: "获取失败")
        }
    }
}
