/*
 * Turns a voice-to-text HTTP response into a VoiceTranslateResponse for the caller. Network errors
 * and parse exceptions both go to onError, with a fallback text when the exception has no message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceTranslateResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.reflect.TypeToken

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 语音转文字回调
 * 用于语音转文字时的网络回调处理
 */
class VoiceToTextCallback(
    private val callback: NetworkManager.Callback<VoiceTranslateResponse>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "voiceToText network error", e)
        callback.onError(e.message ?: "网络错误")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            // The anonymous TypeToken subclass keeps the generic target type available at runtime
            // for parsing.
            val data = NetworkManager.parseResponse(response, object : TypeToken<VoiceTranslateResponse>() {})
            AppLogger.d("A1a1", "voiceToText success: ${data?.translate}")
            // A null result makes !! throw, which the catch reports as an error, so onSuccess
            // never gets null. Exceptions thrown by onSuccess are also routed to onError.
            callback.onSuccess(data!!)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "voiceToText error", e)
            callback.onError(e.message ?: "语音转文字失败")
        }
    }
}
