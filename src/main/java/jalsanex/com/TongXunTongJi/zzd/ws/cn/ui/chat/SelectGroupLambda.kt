/*
 * Dispatches callbacks for SelectGroupGroupingActivity by kind: kind 0 refreshes the confirm
 * button, and any other kind is a back press that ends through finishWithResult.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.activity.OnBackPressedCallback
import kotlin.jvm.internal.Lambda

class SelectGroupLambda(val kind: Int, val activity: SelectGroupGroupingActivity) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (p1 as Number).toInt()
                activity.updateConfirmButton()
            }
            else -> {
                // The cast throws ClassCastException if this kind receives anything other than an
                // OnBackPressedCallback.
                p1 as OnBackPressedCallback
                // Back press always goes through finishWithResult.
                activity.finishWithResult()
            }
        }
        return Unit
    }

}
