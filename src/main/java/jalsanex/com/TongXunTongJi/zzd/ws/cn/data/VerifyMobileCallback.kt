/*
 * Parses a mobile-verification response that can come in two JSON shapes and yields a
 * VerifyMobileData. It first tries an envelope with a numeric code, where code 1 means success and
 * data holds the result. If the body has no usable numeric code, or the first attempt throws, it
 * is parsed again as AliyunVerifyMobileResponse, where "OK" means success.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 手机号验证请求的回调
 */
class VerifyMobileCallback(
    private val callback: NetworkManager.Callback<VerifyMobileData>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read once here because both parsing attempts need the same text.
        val bodyStr = response.body?.string() ?: ""

        // 优先按 code/data/message 格式解析
        try {
            val jsonObj = JsonParser.parseString(bodyStr).asJsonObject
            val code = jsonObj.get("code")?.asInt
            // Only a numeric code ends processing here. A body such as {"Code":"OK"} has no "code"
            // key, and a string "code":"OK" makes asInt throw; both cases fall through to the
            // fallback.
            if (code != null) {
                if (code == 1) {
                    val dataJson = jsonObj.get("data")
                    val data = NetworkManager.gson.fromJson(dataJson, VerifyMobileData::class.java)
                    // If data is absent, Gson yields null and !! throws; the catch below swallows
                    // this, so the body is then retried in the fallback shape.
                    callback.onSuccess(data!!)
                } else {
                    val msg = jsonObj.get("message")?.asString ?: "Error"
                    callback.onError(msg)
                }
                return
            }
        } catch (ignored: Exception) {
            // 继续尝试解析为阿里云原始返回
        }

        // 回退：解析阿里云原始返回结构
        try {
            val aliyunResponse = NetworkManager.gson.fromJson(bodyStr, AliyunVerifyMobileResponse::class.java)
            val code = aliyunResponse.code ?: ""
            // "ok" and "Ok" are accepted as well, because the comparison ignores case.
            if (code.equals("OK", ignoreCase = true)) {
                callback.onSuccess(
                    VerifyMobileData(
                        verify_result = aliyunResponse.gateVerifyResultDTO?.verifyResult ?: "",
                        verify_id = aliyunResponse.gateVerifyResultDTO?.verifyId,
                        request_id = aliyunResponse.requestId
                    )
                )
            } else {
                val msg = aliyunResponse.message ?: "Aliyun error: $code"
                callback.onError(msg)
            }
        } catch (e: Exception) {
            // An empty body also ends here, because Gson returns null for empty input and reading
            // code on that null throws.
            callback.onError(e.message ?: "Parse error")
        }
    }
}
