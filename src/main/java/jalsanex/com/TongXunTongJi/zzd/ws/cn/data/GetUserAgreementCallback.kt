/*
 * Passes the raw body text of the user-agreement reply to onSuccess without parsing it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

internal class GetUserAgreementCallback(
    private val callback: NetworkManager.Callback<String>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val responseBody = response.body?.string() ?: throw Exception("Empty response")
            // The body is read before the status check, so a non-2xx reply discards that text and
            // reports, for example, "HTTP 404".
            if (!response.isSuccessful) {
                throw Exception("HTTP ${response.code}")
            }
            callback.onSuccess(responseBody)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
