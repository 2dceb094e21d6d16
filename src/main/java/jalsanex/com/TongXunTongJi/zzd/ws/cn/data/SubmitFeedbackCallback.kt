/*
 * Reports a feedback submission as the fixed string "Success" once
 * NetworkManager.parseStringResponse accepts the response. Anything it throws, and any network
 * failure, reaches onError with its message or an English fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

class SubmitFeedbackCallback(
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
