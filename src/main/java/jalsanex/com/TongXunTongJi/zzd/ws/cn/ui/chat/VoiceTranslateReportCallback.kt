/*
 * Receives the outcome of reporting a transcription: success is ignored and failure is only
 * logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * 语音转文字结果上报回调
 */
class VoiceTranslateReportCallback : NetworkManager.Callback<Any> {
    override fun onSuccess(data: Any) {
        // Ignored
    }

    /**
     * Nothing is retried or shown.
     */
    override fun onError(error: String) {
        AppLogger.w("A1a1", "voiceTranslateReport failed: $error")
    }
}
