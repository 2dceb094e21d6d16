package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

/** Result of creating a grouping from SelectGroupGroupingActivity's dialog (see CreateGroupingLambda). */
class SelectGroupingCreateCallback(private val activity: SelectGroupGroupingActivity, private val onDone: () -> Unit) : NetworkManager.Callback<GroupGrouping> {
    override fun onSuccess(data: GroupGrouping) {
        activity.runOnUiThread(UiCallbackRunnable(22, activity, onDone))
    }

    override fun onError(error: String) {
        activity.runOnUiThread(SelectGroupTaskRunnable(activity, error, 1))
    }
}
