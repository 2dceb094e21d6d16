/*
 * Routes every toast variant through one path that ignores empty text, and wraps the popup show
 * and dismiss and the toast cancel so that their exceptions are swallowed rather than thrown.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

/** Short messages to the user, and the safe show/dismiss of popups and toasts. */
object ToastUtils {
    fun showText(context: Context, text: String?) {
        // Null or empty text shows nothing, so callers can pass a server message without checking
        // it.
        if (text.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The success, warning and error variants all show the same plain short toast.
     */
    fun showSuccess(context: Context, text: String?) = showText(context, text)

    fun showIosSuccess(context: Context, text: String?) = showText(context, text)

    fun showWarning(context: Context, text: String?) = showText(context, text)

    fun showError(context: Context, text: String?) = showText(context, text)

    fun showAtLocationSafely(activity: Activity, popup: PopupWindow, parent: View, x: Int, y: Int) {
        // The call is skipped for a finishing or destroyed activity; anything showAtLocation
        // throws is caught by runCatching.
        if (activity.isFinishing || activity.isDestroyed) return
        runCatching { popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y) }
    }

    fun dismissPopupSafely(popup: PopupWindow) {
        // Checking isShowing first makes a second dismiss a no-op.
        runCatching { if (popup.isShowing) popup.dismiss() }
    }

    fun cancelToastSafely(toast: Toast) {
        runCatching { toast.cancel() }
    }
}
