/*
 * Fetches the phone number for one-click login through ordered checks: HTTP status, JSON parse,
 * object shape, envelope code 1, non-null data, then Gson mapping into OneClickPhoneData. Each
 * failed check sends its own message to onError and returns at once. The carrier value only
 * appears in the log line.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.JsonParser

/**
 * 一键登录获取手机号 Callback
 */
internal class OneClickLoginPhoneCallback(
    private val callback: NetworkManager.Callback<OneClickPhoneData>,
    private val carrier: String
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // A failure to read the body is swallowed into an empty string, so the logging and checks
        // below still run.
        val raw = try {
            response.body?.string().orEmpty()
        } catch (_: Exception) {
            ""
        }

        try {
            // 单行、截断后的回包，仅用于日志
            val bodyPreview = raw.trim().replace("\n", " ").replace("\r", " ").take(400)
            AppLogger.d(
                "A1a1",
                "one_click_login_get_phone http=${response.code} carrier=$carrier bodyLength=${raw.length}"
            )

            // The status is checked only after logging, so failed responses still show up in the
            // log with their status.
            if (!response.isSuccessful) {
                callback.onError("获取手机号失败(HTTP ${response.code})")
                return
            }

            val json = try {
                JsonParser.parseString(raw)
            } catch (e: Exception) {
                callback.onError("获取手机号失败(回包解析失败)")
                return
            }

            if (!json.isJsonObject) {
                callback.onError("获取手机号失败(回包格式错误)")
                return
            }

            val obj = json.asJsonObject
            // A missing code becomes -1 and counts as a failure; the error text prefers "message",
            // then "msg", then a default.
            val code = if (obj.get("code") != null) obj.get("code").asInt else -1
            if (code != 1) {
                val message = obj.get("message")?.asString
                    ?: obj.get("msg")?.asString
                    ?: "获取手机号失败"
                AppLogger.w("A1a1", "one_click_login_get_phone failed code=$code message=$message body=$bodyPreview")
                callback.onError(message)
                return
            }

            val dataEl = obj.get("data")
            if (dataEl == null || dataEl.isJsonNull) {
                callback.onError("获取手机号失败(空数据)")
                return
            }

            AppLogger.d("A1a1", "one_click_login_get_phone parsing data")
            // Mapping errors get their own message carrying the exception text; the outer catch
            // covers anything else, such as a non-numeric code.
            val data = try {
                NetworkManager.gson.fromJson(dataEl, OneClickPhoneData::class.java)
            } catch (e: Exception) {
                AppLogger.e("A1a1", "one_click_login_get_phone parse data failed", e)
                callback.onError("获取手机号失败(数据解析异常: ${e.message})")
                return
            }
            AppLogger.d("A1a1", "one_click_login_get_phone success: phone=${data.phone}")
            callback.onSuccess(data)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "one_click_login_get_phone unexpected error", e)
            callback.onError("获取手机号失败: ${e.message}")
        }
    }
}
