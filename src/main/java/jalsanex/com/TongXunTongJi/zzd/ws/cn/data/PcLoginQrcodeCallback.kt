/*
 * Delivers the PC scan-login QR code parsed by parseResponse with PcLoginQrcodeTypeToken. A null
 * result becomes an "Empty response data" error instead of a success.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.PcLoginQrcodeResponse
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * PC 扫码登录二维码 Callback
 */
internal class PcLoginQrcodeCallback(
    private val callback: NetworkManager.Callback<PcLoginQrcodeResponse>
) : Callback {

    /**
     * Both transport failures and parse exceptions fall back to fixed English text when the
     * exception has no message.
     */
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, PcLoginQrcodeTypeToken())
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
