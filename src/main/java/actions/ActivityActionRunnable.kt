package actions

import android.app.Dialog
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity

/** A deferred action on an activity's UI. Kind 1 closes the short message dialog of showSuccessDialog. */
class ActivityActionRunnable(private val kind: Int, private val activity: BaseActivity, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            1 -> if (!activity.isFinishing && !activity.isDestroyed) (target as Dialog).dismiss()
        }
    }
}
