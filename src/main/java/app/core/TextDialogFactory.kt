/*
 * Builds, but does not show, a title-less dialog that shows only a message, full width at the
 * bottom of the screen. It returns null when the activity is finishing or destroyed. The delay and
 * the dialog go to DialogShowListener, which runs when the dialog is shown.
 */
package app.core

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * 文本对话框工厂
 */
class TextDialogFactory(
    private val activity: BaseActivity,
    private val message: String,
    private val delayMillis: Long
) : () -> Dialog? {
    
    override fun invoke(): Dialog? {
        // A dialog attached to a dead activity's window would fail when shown, so callers get null
        // here and must handle it.
        if (activity.isFinishing || activity.isDestroyed) return null
        
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_toast_center, null)
        view.findViewById<TextView>(R.id.message_tv).text = message
        // Both buttons are hidden so the shared layout shows only the message; the divider lookup
        // is null-safe in case the layout has no divider.
        view.findViewById<TextView>(R.id.positive_btn).visibility = View.GONE
        view.findViewById<TextView>(R.id.negative_btn).visibility = View.GONE
        view.findViewById<View>(R.id.button_divider)?.visibility = View.GONE

        val d = Dialog(activity, R.style.ToastDialog)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(view)
        d.setCancelable(true)
        
        // A transparent background and zero decor padding let the inflated layout draw edge to
        // edge across the full width.
        d.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }
        
        d.setOnShowListener(DialogShowListener(activity, delayMillis, d))
        return d
    }
}
