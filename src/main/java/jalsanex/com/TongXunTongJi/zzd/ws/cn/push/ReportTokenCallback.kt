/*
 * Logs the outcome of a token upload under the HmsPush tag: a debug line on success, or an error
 * line that includes the error text on failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.push

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.logErrorConcat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

class ReportTokenCallback : NetworkManager.Callback<Any> {
    override fun onSuccess(data: Any) {
        AppLogger.d("HmsPush", "reportToken: 上报成功")
    }

    override fun onError(error: String) {
        logErrorConcat("reportToken: 上报失败 ", error, AppLogger, "HmsPush")
    }
}
