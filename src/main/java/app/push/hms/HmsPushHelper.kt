/*
 * Gets, stores, reports and deletes the HMS push token on Huawei and Honor devices. requestToken
 * checks the manufacturer and starts a thread that runs fetchToken, which makes the blocking
 * getToken call, saves a non-empty token in the hms_push preferences and passes it to reportToken.
 * reportToken sends the token to the server only for a logged-in user. deleteToken deletes the
 * token with HMS and then removes the stored values.
 */
package app.push.hms

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.push.ReportTokenCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.huawei.hms.aaid.HmsInstanceId

/**
 * 华为推送帮助类
 */
object HmsPushHelper {

    /**
     * 判断是否为华为/荣耀手机
     */
    @JvmStatic
    fun isHuaweiDevice(): Boolean {
        // The comparison is made after lowercasing, so HUAWEI and Honor both match, and any other
        // manufacturer returns false.
        val manufacturer = Build.MANUFACTURER.lowercase()
        return manufacturer == "huawei" || manufacturer == "honor"
    }

    /**
     * 请求 HMS Token（在子线程中调用 HMS SDK）
     */
    @JvmStatic
    fun requestToken(activity: AppCompatActivity) {
        if (!isHuaweiDevice()) {
            AppLogger.d("HmsPush", "requestToken: 非华为设备，跳过 HMS")
            return
        }

        // Each call starts its own thread, and fetchToken runs there.
        Thread { fetchToken(activity) }.start()
    }

    /**
     * 上报 Token 给服务端
     */
    @JvmStatic
    fun reportToken(channel: String, token: String) {
        // A logged-out user gets no report, but by this point fetchToken has already saved the
        // token locally.
        if (!UserManager.isLoggedIn()) {
            AppLogger.d("HmsPush", "reportToken: 用户未登录，跳过上报")
            return
        }
        AppLogger.d("HmsPush", "reportToken: channel=$channel, token=${token.take(20)}...")
        NetworkManager.reportPushToken(
            channel,
            token,
            ReportTokenCallback()
        )
    }

    /**
     * 注销 HMS Token 并清除本地保存的推送信息（阻塞调用，在子线程中执行）
     */
    @JvmStatic
    fun deleteToken(context: Context) {
        try {
            val hmsInstance = HmsInstanceId.getInstance(context)
            // The preferences are cleared only if this call returns. An exception skips them and
            // is logged below.
            hmsInstance.deleteToken("YOUR_HMS_APP_ID", "HCM")

            // 同时清除本地保存的 Token
            context.getSharedPreferences(
                "hms_push",
                Context.MODE_PRIVATE,
            )
                .edit()
                .remove("push_token")
                .remove("push_channel")
                .apply()

            AppLogger.d("HmsPush", "deleteToken success")
        } catch (e: Exception) {
            AppLogger.e("HmsPush", "deleteToken failed", e)
        }
    }

    /**
     * 请求 HMS Token，保存并上报（阻塞调用，在子线程中执行）
     */
    @JvmStatic
    fun fetchToken(activity: AppCompatActivity) {
        try {
            val hmsInstance = HmsInstanceId.getInstance(activity)
            // Blocking call, so requestToken runs this on its own thread. The
            // result may be null or empty.
            val token = hmsInstance.getToken("YOUR_HMS_APP_ID", "HCM")
            AppLogger.d("HmsPush", "requestToken: ${token?.take(20)}...")
            // A null or empty token is neither saved nor reported. Only push_token is written
            // here, and push_channel is left as it is.
            if (!token.isNullOrEmpty()) {
                // 保存 Token 到本地
                activity.getSharedPreferences(
                    "hms_push",
                    Context.MODE_PRIVATE,
                )
                    .edit()
                    .putString("push_token", token)
                    .apply()
                // 上报服务器
                HmsPushHelper.reportToken("huawei", token)
            }
        } catch (e: Exception) {
            AppLogger.e("HmsPush", "requestToken failed", e)
        }
    }
}
