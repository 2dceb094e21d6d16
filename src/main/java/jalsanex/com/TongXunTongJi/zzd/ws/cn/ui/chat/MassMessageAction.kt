/*
 * Runs one MassMessageActivity action chosen by mode: 0 refreshes the selected view, 1 requests
 * camera permission, and any other mode opens the image picker.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest

class MassMessageAction(private val activity: MassMessageActivity, private val mode: Int) :
    () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> activity.updateSelectedView()
            1 -> activity.requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            else -> activity.pickImageLauncher.launch("image/*")
        }
    }
}
