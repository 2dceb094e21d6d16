/*
 * Parses a version-check response into VersionCheckResponse with NetworkManager.parseResponse and
 * a CheckVersionTypeToken, then passes it to a NetworkManager.Callback or reports the failure
 * through onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CheckVersionCallback(
    private val callback: NetworkManager.Callback<VersionCheckResponse>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, CheckVersionTypeToken())
            // A null result cannot go to the callback's non-null type, so it is reported as an
            // error instead.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
