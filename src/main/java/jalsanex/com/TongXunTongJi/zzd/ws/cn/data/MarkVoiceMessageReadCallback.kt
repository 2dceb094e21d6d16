/*
 * Reports the outcome of marking a voice message read to a NetworkManager.Callback<Any>, logging
 * each branch under tag "A1a1". Transport errors and any exception from
 * NetworkManager.parseStringResponse reach onError with the exception logged. Otherwise onSuccess
 * receives a placeholder Any().
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 标记语音消息已读的回调
 */
internal class MarkVoiceMessageReadCallback(
    private val callback: NetworkManager.Callback<Any>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "markVoiceMessageRead network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            AppLogger.d("A1a1", "markVoiceMessageRead success")
            callback.onSuccess(Any())
        } catch (e: Exception) {
            AppLogger.e("A1a1", "markVoiceMessageRead error", e)
            callback.onError(e.message ?: "标记失败")
        }
    }
}
