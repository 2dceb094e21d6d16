/*
 * Handles the OSS STS token response. It logs the status and body length, parses the token with
 * parseResponse, saves it through OssTokenManager, and then passes it on. Failures at each stage
 * are logged under tag A1a1 before onError is called.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OSS Token Callback
 */
internal class OssStsTokenCallback(
    private val callback: NetworkManager.Callback<OssTokenData>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "getOssStsToken onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        val responseBody = try {
            // peekBody copies the body without consuming it, so parseResponse can still read the
            // original afterwards; a read error here ends handling early.
            response.peekBody(Long.MAX_VALUE).string()
        } catch (e: IOException) {
            AppLogger.e("A1a1", "getOssStsToken read error: ${e.message}", e)
            callback.onError(e.message ?: "Network error")
            return
        }
        AppLogger.d("A1a1", "getOssStsToken onResponse: code=$code")
        // 回包含临时凭证，只记录长度
        AppLogger.d("A1a1", "getOssStsToken raw response body length: ${responseBody.length}")

        try {
            val data = NetworkManager.parseResponse(response, OssStsTokenTypeToken())
            if (data != null) {
                AppLogger.d("A1a1", "getOssStsToken success")
                // 缓存 Token
                OssTokenManager.saveToken(data)
                callback.onSuccess(data)
            } else {
                AppLogger.e("A1a1", "getOssStsToken empty response data")
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getOssStsToken parse error: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
