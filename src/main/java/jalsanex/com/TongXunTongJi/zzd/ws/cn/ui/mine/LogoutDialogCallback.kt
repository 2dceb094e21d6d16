/*
 * Runs after the logout confirmation with that dialog. It stops MessageService through the
 * application context and unbinds the helper's service, ignoring any Throwable. It then starts
 * NetworkManager.logout with a LogoutCallback holding the activity and dialog.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Context

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageServiceHelper

import androidx.appcompat.app.AlertDialog

/**
 * 退出登录确认后：停止消息服务、解绑服务并请求退出登录
 */
class LogoutDialogCallback(private val activity: SettingsActivity) : ((AlertDialog) -> Unit) {
    override fun invoke(dialog: AlertDialog) {
        val ctx: Context = activity.applicationContext
        MessageService.stop(ctx)
        try {
            // Ignoring errors here ensures that an unbind failure never stops the logout request
            // below.
            MessageServiceHelper.unbindService(this@LogoutDialogCallback.activity)
        } catch (e: Throwable) { }
        NetworkManager.logout(LogoutCallback(activity, dialog))
    }
}
