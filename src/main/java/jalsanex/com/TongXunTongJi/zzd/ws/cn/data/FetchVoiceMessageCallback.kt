/*
 * Decides whether a voice-message fetch returned the audio itself or JSON that points to it, and
 * reports a VoiceMessageFetchResult. onResponse reads the full body and rejects read failures,
 * empty bodies and WAF block pages. It then either resolves a URL or path through
 * NetworkManager.resolveVoiceUrlOrPathFromJson or returns the raw bytes with the response content
 * type. messageId is used only in log lines.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 获取语音消息回调
 */
class FetchVoiceMessageCallback(
    private val messageId: Int,
    private val callback: NetworkManager.Callback<NetworkManager.VoiceMessageFetchResult>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "fetchVoiceMessage onFailure messageId=$messageId", e)
        callback.onError(e.message ?: "Network error")
    }
    
    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        val contentType = response.body?.contentType()?.toString()
        val bytes = try {
            response.body?.bytes() ?: ByteArray(0)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "fetchVoiceMessage read bytes failed messageId=$messageId http=$code", e)
            callback.onError(e.message ?: "Read error")
            return
        }
        
        // This runs before any decoding, so a zero-length body never reaches the JSON branch or
        // the raw-bytes branch.
        if (bytes.isEmpty()) {
            callback.onError("Empty response")
            return
        }
        
        val headHex = NetworkManager.bytesPreviewHex(bytes)
        AppLogger.d("A1a1", "fetchVoiceMessage http=$code messageId=$messageId contentType=$contentType bytes=${bytes.size} headHex=$headHex")
        
        var strLoose = ""
        try {
            strLoose = String(bytes, Charsets.UTF_8).trim()
        } catch (e: Exception) {
        }
        
        val waf = NetworkManager.extractWafMessage(strLoose)
        if (waf != null) {
            callback.onError("被WAF拦截：$waf")
            return
        }
        
        // 检测是否为JSON
        val firstNonWhitespace = bytes.firstOrNull { !it.toInt().toChar().isWhitespace() }
        // The body is treated as JSON if the content type contains "json" or the first
        // non-whitespace byte is '{' or '['. For example, an application/octet-stream body that
        // starts with {"code" still takes the JSON branch.
        val looksLikeJson = (contentType?.contains("json") == true) ||
                firstNonWhitespace?.toInt()?.toChar() == '{' ||
                firstNonWhitespace?.toInt()?.toChar() == '['
        
        // A body that looks like JSON but trims to blank falls through to the raw-bytes result.
        if (looksLikeJson && strLoose.isNotBlank()) {
            try {
                val resolved = NetworkManager.resolveVoiceUrlOrPathFromJson(strLoose)
                // If the resolver returns an error message, that error is used even if it also
                // returned a URL.
                if (resolved.errorMessage != null) {
                    callback.onError(resolved.errorMessage)
                    return
                }
                val url = resolved.urlOrPath
                if (!url.isNullOrBlank()) {
                    // mimeType is the HTTP content type of this JSON reply, not of the audio the
                    // URL points to.
                    callback.onSuccess(NetworkManager.VoiceMessageFetchResult(urlOrPath = url, mimeType = contentType))
                    return
                }
                callback.onError("语音JSON无可用地址")
                return
            } catch (e: Exception) {
                AppLogger.e("A1a1", "fetchVoiceMessage parse json failed messageId=$messageId http=$code body=${strLoose.take(200)}", e)
                callback.onError(e.message ?: "Parse error")
                return
            }
        }
        
        // 返回原始字节数据
        callback.onSuccess(NetworkManager.VoiceMessageFetchResult(bytes = bytes, mimeType = contentType))
    }
}
