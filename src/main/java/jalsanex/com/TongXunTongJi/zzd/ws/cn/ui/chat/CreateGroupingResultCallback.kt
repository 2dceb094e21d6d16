package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/** Result of creating a grouping from MoveToGroupingActivity's dialog (see CreateGroupingCallback). */
class CreateGroupingResultCallback(private val activity: MoveToGroupingActivity, private val onDone: () -> Unit) : NetworkManager.Callback<GroupGrouping> {
    override fun onSuccess(data: GroupGrouping) {
        activity.runOnUiThread(UiCallbackRunnable(11, activity, onDone))
    }
    override fun onError(error: String) {
        activity.runOnUiThread { ToastUtils.showText(activity, "创建失败: $error") }
    }
}
