/*
 * Reports the outcome of uploading a transcription result. Network errors and exceptions from
 * parseStringResponse go to onError with a fallback text. On success, the parsed value is ignored
 * and onSuccess always receives null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 语音转录上报回调
 * 用于上报语音转录结果时的网络回调处理
 */
class VoiceTranslateReportCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "voiceTranslateReport network error", e)
        callback.onError(e.message ?: "网络错误")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            // Success means only that this call returned without throwing. An exception raised
            // inside onSuccess also lands in the catch and triggers onError.
            NetworkManager.parseStringResponse(response)
            AppLogger.d("A1a1", "voiceTranslateReport success")
            callback.onSuccess(null)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "voiceTranslateReport error", e)
            callback.onError(e.message ?: "上报失败")
        }
    }
}
