/*
 * Wraps a ContactsFragment action as a no-argument function so it can be passed as a callback,
 * with kind choosing which action runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.Manifest

class ContactsFragmentLambda(
    val kind: Int,
    val fragment: ContactsFragment
) : () -> Unit {
    override fun invoke() {
        when (kind) {
        // Any kind other than 0 asks for camera permission.
        0 -> fragment.loadPendingFriendRequestsCount()
        else -> fragment.requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
    }
}
