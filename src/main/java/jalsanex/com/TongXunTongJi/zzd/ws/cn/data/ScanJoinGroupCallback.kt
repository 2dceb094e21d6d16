/*
 * Decodes the scan-to-join-group response into NetworkManager.ScanJoinResponse through
 * NetworkManager.parseResponse with ScanJoinResponseTypeToken, and forwards the result or an error
 * message to NetworkManager.Callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 扫码入群（使用 okhttp3.Callback 直接请求）。
 */
class ScanJoinGroupCallback(
    private val callback: NetworkManager.Callback<NetworkManager.ScanJoinResponse>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, ScanJoinResponseTypeToken())
            // The callback expects a non-null ScanJoinResponse, so a null parse result is reported
            // as an error instead of a success.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
