/*
 * Handles the OkHttp response of a file upload and delivers an UploadData to a
 * NetworkManager.Callback. The checks run in order: HTTP status, empty body, envelope code equal
 * to 1, then a non-null data field, and each rejection logs under "A1a1" and returns after one
 * onError call. Only when all checks pass is data deserialized through UploadFileResultType and
 * passed to onSuccess. The outer catch means a malformed body also produces exactly one onError
 * call and never an exception from onResponse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadFileCallback(private val callback: NetworkManager.Callback<UploadData>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "uploadFile onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            AppLogger.d("A1a1", "uploadFile response code: ${response.code}")

            // 先读取 body 以便在错误时记录内容
            val bodyStr = try {
                // string() consumes the body, so it can be read only once; a read failure becomes
                // "" so that an HTTP error is still reported by its status, while a 2xx status
                // with an unreadable body falls into the empty-body branch.
                response.body?.string() ?: ""
            } catch (e: Exception) {
                AppLogger.e("A1a1", "uploadFile failed to read response body: ${e.message}")
                ""
            }

            if (!response.isSuccessful) {
                AppLogger.e("A1a1", "uploadFile failed: HTTP ${response.code}, body: $bodyStr")
                callback.onError("上传失败: HTTP ${response.code}")
                return
            }

            AppLogger.d("A1a1", "uploadFile response body: $bodyStr")

            if (bodyStr.isEmpty()) {
                AppLogger.e("A1a1", "uploadFile empty response body")
                callback.onError("服务器返回空响应")
                return
            }

            val jsonObject = NetworkManager.gson.fromJson(bodyStr, JsonObject::class.java)
            // A missing code becomes -1 and is therefore treated as an error. For example,
            // {"code":0,"message":"x"} leads to onError("x"), and a non-numeric code makes asInt
            // throw, which the outer catch handles.
            val code: Int = jsonObject.get("code")?.asInt ?: -1
            if (code != 1) {
                val message: String = jsonObject.get("message")?.asString ?: "Unknown error"
                AppLogger.e("A1a1", "uploadFile API error: code=$code, message=$message")
                callback.onError(message)
                return
            }

            val dataElement = jsonObject.get("data")
            // Covers both an absent "data" key and an explicit JSON null.
            if (dataElement == null || dataElement.isJsonNull) {
                AppLogger.e("A1a1", "uploadFile data is null")
                callback.onError("Empty response data")
                return
            }

            // With a TypeToken type, Gson returns Any, so the cast supplies UploadData; if the
            // cast fails, the outer catch reports the error.
            val data = NetworkManager.gson.fromJson<Any>(dataElement, UploadFileResultType().type) as UploadData
            AppLogger.d("A1a1", "uploadFile success: path=${data.path}")
            callback.onSuccess(data)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "uploadFile onResponse exception: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
