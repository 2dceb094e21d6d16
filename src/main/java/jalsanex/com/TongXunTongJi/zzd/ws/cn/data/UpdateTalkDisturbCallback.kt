/*
 * Adapts OkHttp to a NetworkManager.Callback<Any?>, reporting null success once
 * NetworkManager.parseStringResponse accepts the response and reporting exception messages
 * otherwise. Every outcome is first logged through AppLogger under tag "A1a1", so the log entry
 * comes before the caller is notified.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UpdateTalkDisturbCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "updateTalkDisturb network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            AppLogger.d("A1a1", "updateTalkDisturb success")
            // Because this call sits inside the try, an exception thrown by the caller's onSuccess
            // is also caught and turned into onError.
            callback.onSuccess(null)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "updateTalkDisturb error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
