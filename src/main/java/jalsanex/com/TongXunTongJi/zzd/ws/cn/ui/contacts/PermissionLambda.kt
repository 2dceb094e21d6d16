/*
 * Permission-related actions for AddFriendActivity, run when invoked as a no-argument callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat

// kind 0: ask for camera, 1: open app settings, otherwise: ask for storage write
class PermissionLambda(
    val activity: AddFriendActivity,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
        // The grant or denial comes back through the activity's registered launcher callback.
        0 -> activity.requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        1 -> activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package" URI with this app's package name opens the settings screen for
                // this app.
                data = Uri.fromParts("package", activity.packageName, null)
            }
        )
        else -> ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            activity.REQUEST_WRITE_STORAGE
        )
    }
    }
}
