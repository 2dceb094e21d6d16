/*
 * Settings screen with three switches: one for system notification permission and two for sound
 * and vibration. The sound and vibration switches are saved as booleans in the
 * "notification_settings" SharedPreferences file, which the companion readers also use. The system
 * switch is not stored; it mirrors the live permission state and is re-read in onResume. Turning
 * it on or off goes through a confirm dialog, then either the runtime permission request or the
 * system settings page. Every change made by code goes through resetSystemNotificationSwitch, so
 * the toggle handlers do not fire again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PermissionHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs

class NotificationSettingsActivity : AppCompatActivity() {

    /**
     * Registered as a property initializer so it exists before the activity is started, which
     * registerForActivityResult requires. The switch follows the grant result. After a denial, a
     * false rationale flag means the system will no longer show the dialog, so the user is sent to
     * settings instead.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        AppLogger.d("A1a1", "NotificationSettingsActivity: 权限请求结果 isGranted=$isGranted")
        if (isGranted) {
            resetSystemNotificationSwitch(true)
            if (PermissionHelper.isHuaweiDevice() || PermissionHelper.isXiaomiDevice()) {
                PermissionHelper.requestNotificationSettingsIfNeeded(this)
            }
        } else {
            resetSystemNotificationSwitch(false)
            // shouldShowRequestPermissionRationale for POST_NOTIFICATIONS is only meaningful on
            // API 33+, where the permission exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                AppLogger.d("A1a1", "NotificationSettingsActivity: 权限被拒绝后 shouldShowRationale=$shouldShowRationale")
                if (!shouldShowRationale) {
                    AppLogger.d("A1a1", "NotificationSettingsActivity: 用户可能选择了不再询问，跳转设置页面")
                    PermissionHelper.forceOpenNotificationSettings(this)
                }
            }
        }
    }

    companion object {
        private const val PREF_NAME = "notification_settings"
        private const val KEY_SOUND_ENABLED = "sound_enabled"
        private const val KEY_VIBRATION_ENABLED = "vibration_enabled"

        /**
         * Reads through the given context rather than prefs, so it works before onCreate runs; an
         * unsaved key counts as enabled. NotificationHelper asks these for each message.
         */
        fun isSoundEnabled(context: Context): Boolean {
            return context.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
                .getBoolean(KEY_SOUND_ENABLED, true)
        }

        /**
         * Uses the same file and the same default as isSoundEnabled: a missing key reads as
         * enabled.
         */
        fun isVibrationEnabled(context: Context): Boolean {
            return context.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
                .getBoolean(KEY_VIBRATION_ENABLED, true)
        }
    }

    private lateinit var switchSystemNotification: Switch
    private lateinit var switchSound: Switch
    private lateinit var switchVibration: Switch
    private lateinit var systemNotificationLayout: LinearLayout

    private lateinit var prefs: SharedPreferences

    /**
     * Order matters: prefs must be assigned before loadSettings reads it, and initView must bind
     * the lateinit switches before loadSettings sets them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE)
        initView()
        loadSettings()
    }

    /**
     * Re-checks permission each time the screen returns, e.g. from the system settings page, so
     * the switch matches the real state.
     */
    override fun onResume() {
        super.onResume()
        resetSystemNotificationSwitch(hasNotificationPermission())
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "消息通知"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        systemNotificationLayout = findViewById(R.id.layout_system_notification)
        switchSystemNotification = findViewById(R.id.switch_system_notification)
        switchSound = findViewById(R.id.switch_sound)
        switchVibration = findViewById(R.id.switch_vibration)
        // The listener is detached during the initial assignment so that setting the starting
        // value does not run the toggle handlers.
        switchSystemNotification.setOnCheckedChangeListener(null)
        switchSystemNotification.isChecked = hasNotificationPermission()
        switchSystemNotification.setOnCheckedChangeListener(NotificationToggleListener(this, 0))
        switchSound.setOnCheckedChangeListener(NotificationToggleListener(this, 1))
        switchVibration.setOnCheckedChangeListener(NotificationToggleListener(this, 2))
    }

    /**
     * On API 33+ this checks the runtime POST_NOTIFICATIONS grant. Below that no runtime
     * permission exists, so it uses the app-level notifications-enabled flag.
     */
    private fun hasNotificationPermission(): Boolean {
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        AppLogger.d("A1a1", "NotificationSettingsActivity.hasNotificationPermission: $hasPermission, SDK=${Build.VERSION.SDK_INT}, Brand=${Build.BRAND}")
        return hasPermission
    }

    /**
     * Public because the switch listener calls back into it. Turning the switch off cannot revoke
     * the permission in code, so it only leads to a dialog that points to settings.
     */
    fun onSystemNotificationToggled(isChecked: Boolean) {
        if (isChecked) {
            requestNotificationPermission()
        } else {
            showDisableNotificationDialog()
        }
    }

    fun onSoundToggled(isChecked: Boolean) {
        saveSoundEnabled(isChecked)
        AppLogger.d("A1a3", "NotificationSettings: 声音通知=" + if (isChecked) "开启" else "关闭")
    }

    fun onVibrationToggled(isChecked: Boolean) {
        saveVibrationEnabled(isChecked)
        AppLogger.d("A1a3", "NotificationSettings: 震动通知=" + if (isChecked) "开启" else "关闭")
    }

    private fun loadSettings() {
        val soundEnabled = prefs.getBoolean(KEY_SOUND_ENABLED, true)
        val vibrationEnabled = prefs.getBoolean(KEY_VIBRATION_ENABLED, true)
        switchSound.isChecked = soundEnabled
        switchVibration.isChecked = vibrationEnabled
        AppLogger.d("A1a3", "NotificationSettings: 加载设置 - 声音=" + soundEnabled + ", 震动=" + vibrationEnabled)
    }

    /**
     * If permission is already held, the switch stays on and only Huawei or Xiaomi devices get the
     * extra helper call. Otherwise the switch snaps back to off, and it turns on only when the
     * permission result arrives or onResume sees the grant.
     */
    private fun requestNotificationPermission() {
        if (hasNotificationPermission()) {
            if (PermissionHelper.isHuaweiDevice() || PermissionHelper.isXiaomiDevice()) {
                PermissionHelper.requestNotificationSettingsIfNeeded(this)
            }
        } else {
            resetSystemNotificationSwitch(false)
            showEnableNotificationDialog()
        }
    }

    /**
     * Below API 33 there is no runtime dialog, so settings is the only route. If launching the
     * request throws, it also falls back to settings.
     */
    fun launchNotificationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            AppLogger.d("A1a1", "NotificationSettingsActivity: shouldShowRationale=$shouldShowRationale")
            AppLogger.d("A1a1", "NotificationSettingsActivity: 启动系统权限申请")
            try {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } catch (e: Exception) {
                AppLogger.e("A1a1", "NotificationSettingsActivity: 权限申请失败", e)
                PermissionHelper.forceOpenNotificationSettings(this)
            }
        } else {
            AppLogger.d("A1a1", "NotificationSettingsActivity: 跳转系统设置页面")
            PermissionHelper.forceOpenNotificationSettings(this)
        }
    }

    /**
     * The listener is removed around the assignment so this change made by code does not trigger
     * onSystemNotificationToggled, which would reopen a dialog.
     */
    fun resetSystemNotificationSwitch(isEnabled: Boolean) {
        switchSystemNotification.setOnCheckedChangeListener(null)
        switchSystemNotification.isChecked = isEnabled
        switchSystemNotification.setOnCheckedChangeListener(NotificationToggleListener(this, 3))
        AppLogger.d("A1a3", "NotificationSettings: 系统通知权限=$isEnabled")
    }

    private fun saveSoundEnabled(enabled: Boolean) {
        // apply() writes to disk asynchronously, but the in-memory SharedPreferences for this file
        // is updated at once, so the companion readers see the new value immediately.
        prefs.edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply()
    }

    private fun saveVibrationEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_VIBRATION_ENABLED, enabled).apply()
    }

    /**
     * The user has just flipped the switch off. Cancel puts it back on; confirm opens settings,
     * and onResume then syncs the switch with whatever the user chose there.
     */
    private fun showDisableNotificationDialog() {
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "关闭通知",
            message = "关闭后将无法收到新消息提醒，确定要关闭吗？",
            cancelText = "取消",
            confirmText = "去关闭",
            confirmTextColorRes = 2131099713,
            key = "disable_notification",
            onCancel = { resetSystemNotificationSwitch(true) },
            onConfirm = { PermissionHelper.forceOpenNotificationSettings(this) }
        )
    }

    /**
     * Reached with the switch already forced off. Cancel keeps it off; confirm starts the request,
     * whose callback sets the final switch state.
     */
    private fun showEnableNotificationDialog() {
        AppLogger.d("A1a1", "NotificationSettingsActivity.showEnableNotificationDialog")
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "开启通知",
            message = "开启通知后，您可以及时收到新消息提醒，不错过重要信息。",
            cancelText = "暂不开启",
            confirmText = "去开启",
            confirmTextColorRes = 2131099782,
            key = "enable_notification",
            onCancel = { resetSystemNotificationSwitch(false) },
            onConfirm = { launchNotificationPermissionRequest() }
        )
    }
}
