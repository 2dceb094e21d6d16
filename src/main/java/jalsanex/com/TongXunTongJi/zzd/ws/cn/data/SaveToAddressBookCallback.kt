/*
 * Relays the save-to-address-book request result to NetworkManager.Callback. onSuccess(null) is
 * called only when NetworkManager.parseStringResponse returns without throwing. Any exception it
 * throws, or a transport IOException, becomes onError with its message or a fixed fallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 保存到通讯录（使用 okhttp3.Callback 直接请求）。
 */
class SaveToAddressBookCallback(
    private val callback: NetworkManager.Callback<Any?>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
