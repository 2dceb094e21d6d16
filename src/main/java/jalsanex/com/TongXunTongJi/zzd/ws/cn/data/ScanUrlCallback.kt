/*
 * Handles the scan-URL response by reading the body itself rather than calling
 * NetworkManager.parseResponse. It parses the body into a Gson JsonObject, treats any code other
 * than 1 as failure, and hands the "data" object to the callback. Every error path, whether empty
 * body, null JSON, bad code or cast failure, is thrown, then logged and sent to onError from the
 * single catch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private const val TAG = "A1a1"

/**
 * 扫码识别 URL（使用 okhttp3.Callback 直接请求）。
 */
class ScanUrlCallback(
    private val callback: NetworkManager.Callback<JsonObject>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val jsonString = response.body?.string() ?: throw Exception("Empty response")
            AppLogger.d(TAG, "scanUrl response: $jsonString")
            val jsonObject = NetworkManager.gson.fromJson(jsonString, JsonObject::class.java)
                ?: throw Exception("Parsed JSON is null")
            // A missing "code" field becomes -1, so it fails the check below instead of passing.
            val code = jsonObject.get("code")?.asInt ?: -1
            if (code != 1) {
                val message = jsonObject.get("message")?.asString ?: "Unknown error"
                throw Exception(message)
            }
            // A missing "data" field yields an empty JsonObject, so success always carries a
            // non-null object. A "data" value that is not an object makes getAsJsonObject throw,
            // and the catch reports it.
            val data = jsonObject.getAsJsonObject("data") ?: JsonObject()
            callback.onSuccess(data)
        } catch (e: Exception) {
            AppLogger.e(TAG, "scanUrl error", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
