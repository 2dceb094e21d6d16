/*
 * A zero-argument function object whose kind, fixed at construction, picks one settings action.
 * Kind 0 returns the private "ios_settings" preferences. Kinds 1 and 3 reset the switch state with
 * true and false, and kind 2 forces the notification settings open. Any other value logs the SDK
 * level and launches the notification permission request.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Context
import android.os.Build

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PermissionHelper

/**
 * 设置页的各项操作，按 kind 分派
 */
class SettingsActionHandler(private val activity: SettingsActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Every branch except kind 0 returns Unit, so all cases share the Any? return type.
        return when (kind) {
            0 -> activity.getSharedPreferences("ios_settings", Context.MODE_PRIVATE)
            1 -> {
                activity.resetSwitchState(true)
                Unit
            }
            2 -> {
                PermissionHelper.forceOpenNotificationSettings(activity)
                Unit
            }
            3 -> {
                AppLogger.d("A1a1", "SettingsActivity: 用户取消开启通知")
                activity.resetSwitchState(false)
                Unit
            }
            else -> {
                AppLogger.d("A1a1", "SettingsActivity: 用户确认开启通知, SDK=${Build.VERSION.SDK_INT}")
                activity.launchNotificationPermissionRequest()
                Unit
            }
        }
    }
}
