/*
 * Reads the V2 login reply's JSON envelope and picks one of three outcomes. Code 1 yields
 * LoginData, code 6 signals that a password must be set, and any other code passes the server
 * message to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.JsonParser

/**
 * V2 登录回调
 */
internal class LoginV2Callback(
    private val callback: NetworkManager.Callback<LoginData>
) : okhttp3.Callback {
    
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            // A null body becomes "", which parses to no JSON object, so asJsonObject throws and
            // the catch reports the error.
            val responseBody = response.body?.string() ?: ""
            val jsonObject = JsonParser.parseString(responseBody).asJsonObject
            
            val code = jsonObject.get("code")?.asInt ?: -1
            
            if (code == 6) {
                // 需要设置登录密码
                val dataElement = jsonObject.get("data")
                var bindToken = ""
                if (dataElement != null && dataElement.isJsonObject) {
                    bindToken = dataElement.asJsonObject.get("bind_token")?.asString ?: ""
                }
                // The bind token is placed after the "BIND_PASSWORD_REQUIRED:" prefix in the error
                // text, so callers must split on that prefix. A missing token leaves only the
                // prefix.
                callback.onError("BIND_PASSWORD_REQUIRED:$bindToken")
                return
            }
            
            if (code == 1) {
                val dataElement = jsonObject.get("data")
                val loginData = NetworkManager.gson.fromJson(dataElement, LoginData::class.java)
                // A missing "data" makes Gson return null, so the !! throws and the catch reports
                // the error.
                callback.onSuccess(loginData!!)
            } else {
                val message = jsonObject.get("message")?.asString ?: "Error"
                callback.onError(message)
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
