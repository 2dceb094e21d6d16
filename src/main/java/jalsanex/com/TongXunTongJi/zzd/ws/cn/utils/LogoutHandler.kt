package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity

/**
 * Ends the session: stops the message service, clears the stored user and the caches, and returns
 * to the login screen. Used when the server refuses the token and when the user logs out.
 */
object LogoutHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val activities = LinkedHashSet<Activity>()
    private var appContext: Context? = null

    fun registerActivity(activity: Activity) {
        appContext = activity.applicationContext
        activities.add(activity)
    }

    fun unregisterActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** The server refused the token: log out and show its message on the login screen. */
    fun handleTokenExpired(message: String) {
        mainHandler.post {
            val ctx = activities.lastOrNull() ?: appContext ?: return@post
            if (UserManager.token.isNullOrEmpty()) return@post
            ToastUtils.showText(ctx, message.ifBlank { "登录已过期，请重新登录" })
            performLogout(ctx)
        }
    }

    fun performLogout(context: Context) {
        MessageService.stop(context.applicationContext)
        UserManager.logout()
        OssTokenManager.clearToken()
        ChatRepository.clear()
        context.startActivity(Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activities.toList().forEach { it.finish() }
    }
}
