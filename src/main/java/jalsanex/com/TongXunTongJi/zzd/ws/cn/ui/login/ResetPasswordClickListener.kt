/*
 * A click listener that, on each click, calls `ResetPasswordActivity.togglePasswordVisibility`
 * with its captured flag, input field and toggle icon.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * `flag` is a mutable boolean box, so its state carries across clicks and is shared with any other
 * holder of the same box.
 */
internal class ResetPasswordClickListener(
    private val flag: Ref.BooleanRef,
    private val input: EditText,
    private val toggle: ImageView,
    private val mode: Int,
) : OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> ResetPasswordActivity.togglePasswordVisibility(flag, input, toggle)
            else -> ResetPasswordActivity.togglePasswordVisibility(flag, input, toggle)
        }
    }
}
