/*
 * Delivers the group QR code response from parseResponse, and reports a null result as an error
 * rather than passing null to onSuccess.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 获取群二维码 Callback
 */
internal class GroupQrCodeCallback(
    private val callback: NetworkManager.Callback<NetworkManager.GroupQrCodeResponse>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            // Any exception thrown while parsing, including one from parseResponse, lands in the
            // catch below and reaches onError.
            val data = NetworkManager.parseResponse(response, GroupQrCodeTypeToken())
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
