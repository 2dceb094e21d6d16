package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.Manifest
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Vendor checks and the way to the app's notification settings, for the screens that switch
 * notifications on or off.
 */
object PermissionHelper {
    private const val TAG = "PermissionHelper"

    @JvmStatic
    fun isHuaweiDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        return manufacturer.equals("Huawei", ignoreCase = true) || brand.equals("Huawei", ignoreCase = true) || brand.equals("Honor", ignoreCase = true)
    }

    @JvmStatic
    fun isXiaomiDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        return manufacturer.equals("Xiaomi", ignoreCase = true) || brand.equals("Xiaomi", ignoreCase = true) || brand.equals("Redmi", ignoreCase = true)
    }

    /**
     * On vendor systems the runtime grant can leave notifications switched off at app level; in
     * that case the notification settings page is opened.
     */
    @JvmStatic
    fun requestNotificationSettingsIfNeeded(activity: Activity) {
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            forceOpenNotificationSettings(activity)
        }
    }

    /** Opens the system notification settings of this app, or its app details page if that fails. */
    @JvmStatic
    fun forceOpenNotificationSettings(activity: Activity) {
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            )
        } catch (e: Exception) {
            AppLogger.e(TAG, "open notification settings failed", e)
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }

    @JvmStatic
    fun requestStoragePermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1001)

    @JvmStatic
    fun requestCameraPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1002)

    @JvmStatic
    fun requestAudioPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1003)

    @JvmStatic
    fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 1004)
        }
    }

    /** Opens this app's details page in the system settings, where its permissions are switched. */
    @JvmStatic
    fun openPermissionSettings(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
}
