package app.push.hms

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.push.ReportTokenToServerCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * 华为推送帮助类
 */
object HmsPushHelper {

    /**
     * 判断是否为华为/荣耀手机
     */
    @JvmStatic
    fun isHuaweiDevice(): Boolean {
        // Kotlin's lowercase() is locale-independent, so the comparison works under any default
        // locale.
        val manufacturer = Build.MANUFACTURER.lowercase()
        return manufacturer == "huawei" || manufacturer == "honor"
    }

    /**
     * 请求 HMS Token（在子线程中调用 HMS SDK）
     */
    @JvmStatic
    fun requestToken(activity: AppCompatActivity) {
        // Other manufacturers never call the HMS SDK.
        if (!isHuaweiDevice()) {
            AppLogger.d("HmsPush", "requestToken: 非华为设备，跳过 HMS")
            return
        }

        // Each call starts a new thread, so overlapping calls each fetch, save and report a token.
        Thread(DispatchRunnable(1, activity)).start()
    }

    /**
     * 上报 Token 给服务端
     */
    @JvmStatic
    fun reportToken(channel: String, token: String) {
        // Logged-out users are skipped, and nothing retries the report after login.
        if (!UserManager.isLoggedIn()) {
            AppLogger.d("HmsPush", "reportToken: 用户未登录，跳过上报")
            return
        }
        // Only the first 20 characters of the token are logged.
        AppLogger.d("HmsPush", "reportToken: channel=$channel, token=${token.take(20)}...")
        NetworkManager.reportPushToken(
            channel,
            token,
            ReportTokenToServerCallback()
        )
    }
}
