/*
 * Handles the logout request's result by scheduling a LogoutDialogTask on the UI thread, passing 0
 * on success and 1 on error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import androidx.appcompat.app.AlertDialog

class LogoutCallback(
    private val activity: SettingsActivity,
    private val dialog: AlertDialog
) : NetworkManager.Callback<String> {

    override fun onSuccess(data: String) {
        activity.runOnUiThread(LogoutDialogTask(activity, dialog, 0))
    }

    override fun onError(error: String) {
        activity.runOnUiThread(LogoutDialogTask(activity, dialog, 1))
    }
}
