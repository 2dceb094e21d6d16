/*
 * Wraps one notification-permission step of NotificationSettingsActivity as a no-argument
 * callback. The kind code fixed at construction chooses the step, so each dialog button can hold
 * its own instance.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.os.Build
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PermissionHelper

class NotificationSettingsAction(
    private val activity: NotificationSettingsActivity,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        // 0 turns the switch back on, 1 opens system settings, and 2 turns it off. Any other value
        // starts the permission request.
        when (kind) {
            0 -> activity.resetSystemNotificationSwitch(true)
            // This is the only branch that neither logs nor touches the switch.
            1 -> PermissionHelper.forceOpenNotificationSettings(activity)
            2 -> {
                AppLogger.d("A1a1", "NotificationSettingsActivity: 用户取消开启通知")
                activity.resetSystemNotificationSwitch(false)
            }
            else -> {
                AppLogger.d("A1a1", "NotificationSettingsActivity: 用户确认开启通知, SDK=${Build.VERSION.SDK_INT}")
                // The activity decides how to ask for the permission. This branch only logs the
                // SDK level first.
                activity.launchNotificationPermissionRequest()
            }
        }
    }
}
