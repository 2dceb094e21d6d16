/*
 * Reports the password-update step of the forgot-password flow. The body from
 * NetworkManager.parseStringResponse is not used, and success is the fixed string "Success". An
 * IOException, or any parse exception thrown, goes to onError as its message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 忘记密码更新密码回调
 */
class ForgetPasswordUpdatePasswordCallback(
    private val callback: NetworkManager.Callback<String>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess("Success")
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
