/*
 * Turns a voice-file download into raw bytes for a NetworkManager.Callback<ByteArray>. onResponse
 * reads the whole body first, then rejects, in order, a read failure, a non-success HTTP status,
 * and a body that NetworkManager.extractWafMessage flags as a WAF block page. Only a body that
 * passes all three checks reaches onSuccess, and finalUrl is used only in log lines.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 下载语音文件回调
 */
class DownloadVoiceFileCallback(
    private val finalUrl: String,
    private val callback: NetworkManager.Callback<ByteArray>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "下载语音文件网络失败: $finalUrl", e)
        callback.onError(e.message ?: "网络错误")
    }
    
    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        val contentType = response.body?.contentType()?.toString()
        val bytes = try {
            // A missing body becomes an empty array rather than an error.
            response.body?.bytes() ?: ByteArray(0)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "读取语音文件数据失败: $finalUrl HTTP=$code", e)
            callback.onError(e.message ?: "读取错误")
            return
        }
        
        if (!response.isSuccessful) {
            var body = ""
            try {
                body = String(bytes, Charsets.UTF_8)
            } catch (e: Exception) {
            }
            AppLogger.e("A1a1", "下载语音文件HTTP错误: HTTP=$code $finalUrl")
            AppLogger.e("A1a1", "下载语音文件HTTP错误详情: $body")
            val preview = try {
                body.take(200)
            } catch (e: Exception) {
                ""
            }
            // The error text is the status plus at most 200 characters of the body; a 404 with an
            // HTML page gives "HTTP=404 <html>…" cut at 200 characters.
            callback.onError("HTTP=$code $preview")
            return
        }
        
        var text = ""
        try {
            text = String(bytes, Charsets.UTF_8).trim()
        } catch (e: Exception) {
        }
        val waf = NetworkManager.extractWafMessage(text)
        if (waf != null) {
            AppLogger.e("A1a1", "下载语音文件被WAF拦截: $waf")
            callback.onError("被WAF拦截：$waf")
            return
        }
        
        AppLogger.d("A1a1", "下载语音文件成功: HTTP=$code 类型=$contentType 大小=${bytes.size}字节 $finalUrl")
        callback.onSuccess(bytes)
    }
}
