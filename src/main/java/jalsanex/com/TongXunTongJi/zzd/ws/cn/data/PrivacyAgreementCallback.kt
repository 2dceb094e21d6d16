/*
 * Returns the privacy agreement as raw, unparsed response text after checking for a null body and
 * the HTTP status.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 隐私协议 Callback（返回字符串）
 */
internal class PrivacyAgreementCallback(
    private val callback: NetworkManager.Callback<String>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The body is read before the status check, so a null body reports "Empty response"
            // whatever the status, and a non-2xx body is dropped for "HTTP <code>".
            val htmlContent = response.body?.string() ?: throw Exception("Empty response")
            if (!response.isSuccessful) {
                throw Exception("HTTP ${response.code}")
            }
            callback.onSuccess(htmlContent)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
