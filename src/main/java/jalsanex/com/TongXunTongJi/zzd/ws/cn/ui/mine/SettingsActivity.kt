/*
 * Runs the settings screen: each row opens another activity, and a new-message switch mirrors the
 * real notification permission rather than a stored flag. Every programmatic change to that switch
 * goes through resetSwitchState, which detaches and reattaches the listener, so only user toggles
 * reach onNotificationSwitchChanged. Turning it on passes a confirm dialog, then the runtime
 * permission request on Android 13 and up or the system settings page below that, and onResume
 * re-reads the real state afterwards. A privacy switch is stored in shared preferences, and
 * finishLogoutAndNavigate clears session state and restarts at login.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.push.hms.HmsPushHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.BuildConfig
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.PermissionHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs

class SettingsActivity : AppCompatActivity() {

    companion object {
        private const val KEY_PRIVACY = "key_privacy"
    }

    private var switchNewMessage: Switch? = null

    /**
     * Opened on first access, which happens in initViews after setContentView, under the
     * preference file name taken from BuildConfig.
     */
    private val prefs by lazy {
        getSharedPreferences(
            BuildConfig.SKY_PREF_DATA,
            MODE_PRIVATE
        )
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; the result lambda sets the switch to match the grant.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        AppLogger.d("A1a1", "SettingsActivity: 权限请求结果 isGranted=$isGranted")
        if (isGranted) {
            resetSwitchState(true)
            // Even with the permission granted, Huawei and Xiaomi devices get the helper's extra
            // settings check.
            if (PermissionHelper.isHuaweiDevice() || PermissionHelper.isXiaomiDevice()) {
                PermissionHelper.requestNotificationSettingsIfNeeded(this)
            }
        } else {
            resetSwitchState(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                AppLogger.d("A1a1", "SettingsActivity: 权限被拒绝后 shouldShowRationale=$shouldShowRationale")
                // After a denial, a false rationale flag means the system will no longer show the
                // prompt, so the only way left is the settings page.
                if (!shouldShowRationale) {
                    AppLogger.d("A1a1", "SettingsActivity: 用户可能选择了不再询问，跳转设置页面")
                    PermissionHelper.forceOpenNotificationSettings(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The user may have changed the permission in system settings while away, so the switch is
        // re-synced on every return.
        resetSwitchState(hasNotificationPermission())
    }

    private fun hasNotificationPermission(): Boolean {
        val sdk = Build.VERSION.SDK_INT
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions only have
        // the app-level enabled flag.
        val enabled = if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        AppLogger.d("A1a1", "SettingsActivity.hasNotificationPermission: $enabled, SDK=$sdk, Brand=${Build.BRAND}")
        return enabled
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title)?.text = "设置"

        findViewById<View>(R.id.ll_profile)?.setOnClickListener { openPersonalInfo() }

        findViewById<View>(R.id.ll_security)?.setOnClickListener { openAccountSecurity() }

        findViewById<View>(R.id.ll_notification)?.setOnClickListener { openNotificationSettings() }

        val switchNewMsg = findViewById<Switch>(R.id.switch_new_message)
        switchNewMsg?.apply {
            // Detaching first keeps the initial isChecked assignment from firing
            // onNotificationSwitchChanged and opening a dialog at startup.
            setOnCheckedChangeListener(null)
            isChecked = hasNotificationPermission()
            setOnCheckedChangeListener { _, isChecked -> onNotificationSwitchChanged(isChecked) }
        }
        switchNewMessage = switchNewMsg

        findViewById<View>(R.id.ll_privacy)?.setOnClickListener { openPrivacy() }

        val switchPrivacy = findViewById<Switch>(R.id.switch_privacy)
        switchPrivacy?.apply {
            setOnCheckedChangeListener(null)
            // With no stored value the privacy switch defaults to on.
            isChecked = prefs.getBoolean(KEY_PRIVACY, true)
            setOnCheckedChangeListener { _, isChecked -> onPrivacySwitchChanged(isChecked) }
        }

        findViewById<View>(R.id.ll_blacklist)?.setOnClickListener { openBlacklist() }

        findViewById<View>(R.id.ll_about)?.setOnClickListener { openAbout() }

        findViewById<View>(R.id.btn_logout)?.setOnClickListener {
            showLogoutDialog()
        }
    }

    private fun requestNotificationPermission() {
        // Already granted: no dialog is shown and the switch stays on.
        if (hasNotificationPermission()) {
            if (PermissionHelper.isHuaweiDevice() || PermissionHelper.isXiaomiDevice()) {
                PermissionHelper.requestNotificationSettingsIfNeeded(this)
            }
            return
        }
        // The switch is reverted to off until permission is actually granted; the launcher result
        // or the next onResume turns it back on.
        resetSwitchState(false)
        showEnableNotificationDialog()
    }

    /**
     * Public and used by the dialogs and the permission result to set the switch without
     * re-entering onNotificationSwitchChanged.
     */
    fun resetSwitchState(checked: Boolean) {
        switchNewMessage?.setOnCheckedChangeListener(null)
        switchNewMessage?.isChecked = checked
        switchNewMessage?.setOnCheckedChangeListener { _, isChecked -> onNotificationSwitchChanged(isChecked) }
    }

    fun onNotificationSwitchChanged(isChecked: Boolean) {
        if (isChecked) {
            requestNotificationPermission()
        } else {
            // The app cannot revoke its own notification permission, so turning the switch off
            // only leads the user to system settings.
            showDisableNotificationDialog()
        }
    }

    fun onPrivacySwitchChanged(isChecked: Boolean) {
        prefs.edit().putBoolean(KEY_PRIVACY, isChecked).apply()
    }

    private fun showDisableNotificationDialog() {
        // Cancel puts the switch back on; confirm leaves it off and opens settings, and onResume
        // corrects it if the user does not actually disable notifications there.
        SkyDialogs.showIosConfirm(
            this,
            title = "关闭通知",
            message = "关闭后将无法收到新消息提醒，确定要关闭吗？",
            cancelText = "取消",
            confirmText = "去关闭",
            confirmTextColorRes = R.color.red,
            key = "disable_notification",
            onConfirm = {
                PermissionHelper.forceOpenNotificationSettings(this)
            },
            onCancel = {
                resetSwitchState(true)
            }
        )
    }

    private fun showEnableNotificationDialog() {
        AppLogger.d("A1a1", "SettingsActivity.showEnableNotificationDialog")
        SkyDialogs.showIosConfirm(
            this,
            title = "开启通知",
            message = "开启通知后，您可以及时收到新消息提醒，不错过重要信息。",
            cancelText = "暂不开启",
            confirmText = "去开启",
            confirmTextColorRes = R.color.sky_primary,
            key = "enable_notification",
            onConfirm = {
                AppLogger.d("A1a1", "SettingsActivity: 用户确认开启通知, SDK=${Build.VERSION.SDK_INT}")
                launchNotificationPermissionRequest()
            },
            onCancel = {
                AppLogger.d("A1a1", "SettingsActivity: 用户取消开启通知")
                resetSwitchState(false)
            }
        )
    }

    /**
     * Both rationale branches launch the same request and differ only in logging; if launch
     * throws, the system settings page is the fallback.
     */
    fun launchNotificationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val shouldShowRationale = shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
            AppLogger.d("A1a1", "SettingsActivity: shouldShowRationale=$shouldShowRationale")
            if (!shouldShowRationale) {
                AppLogger.d("A1a1", "SettingsActivity: 尝试启动系统权限申请")
                try {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } catch (e: Exception) {
                    AppLogger.e("A1a1", "SettingsActivity: 权限申请失败", e)
                    PermissionHelper.forceOpenNotificationSettings(this)
                }
            } else {
                AppLogger.d("A1a1", "SettingsActivity: 启动系统权限申请（用户之前拒绝过）")
                try {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } catch (e: Exception) {
                    AppLogger.e("A1a1", "SettingsActivity: 权限申请失败", e)
                    PermissionHelper.forceOpenNotificationSettings(this)
                }
            }
        } else {
            // Below API 33 there is no runtime prompt to show, so the user is sent straight to the
            // settings page.
            AppLogger.d("A1a1", "SettingsActivity: 跳转系统设置页面")
            PermissionHelper.forceOpenNotificationSettings(this)
        }
    }

    fun openPersonalInfo() {
        startActivity(Intent(this, PersonalInfoActivity::class.java))
    }

    fun openAccountSecurity() {
        startActivity(Intent(this, AccountSecurityActivity::class.java))
    }

    fun openNotificationSettings() {
        startActivity(Intent(this, NotificationSettingsActivity::class.java))
    }

    fun openPrivacy() {
        startActivity(Intent(this, PrivacyActivity::class.java))
    }

    fun openBlacklist() {
        startActivity(Intent(this, BlacklistActivity::class.java))
    }

    fun openAbout() {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    /**
     * The confirmation and what happens after the action is tapped are left to
     * LogoutDialogCallback, which gets this activity.
     */
    fun showLogoutDialog() {
        SkyDialogs.showBottomActionWithDialog(
            this,
            message = "退出登录\n确定退出当前账号吗?",
            actionText = "退出登录",
            key = "logout",
            onAction = LogoutDialogCallback(this)
        )
    }

    fun finishLogoutAndNavigate(dialog: AlertDialog) {
        // In-flight requests are cancelled before user state is cleared.
        NetworkManager.cancelAllRequests()

        if (HmsPushHelper.isHuaweiDevice()) {
            // Token deletion runs on its own thread and is not awaited, so navigation to login
            // goes ahead without it.
            Thread { HmsPushHelper.deleteToken(this) }.start()
        }

        // Both the OSS token and the user session are cleared before the login screen starts.
        OssTokenManager.clearToken()
        UserManager.logout()

        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the login screen
        // cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // The dialog is dismissed only after the login activity has been started.
        dialog.dismiss()
    }
}
