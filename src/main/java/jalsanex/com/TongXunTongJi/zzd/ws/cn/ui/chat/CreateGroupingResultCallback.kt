/*
 * Routes the outcome of creating a grouping back onto MoveToGroupingActivity's UI thread. On
 * success it runs onDone through a UiCallbackRunnable, and on failure it passes the error text to
 * a MoveToGroupingRunnable. The returned GroupGrouping itself is never read.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

/** Result of creating a grouping from MoveToGroupingActivity's dialog (see CreateGroupingCallback). */
class CreateGroupingResultCallback(private val activity: MoveToGroupingActivity, private val onDone: () -> Unit) : NetworkManager.Callback<GroupGrouping> {
    override fun onSuccess(data: GroupGrouping) {
        activity.runOnUiThread(UiCallbackRunnable(11, activity, onDone))
    }
    override fun onError(error: String) {
        activity.runOnUiThread(MoveToGroupingRunnable(activity, error, 1))
    }
}
