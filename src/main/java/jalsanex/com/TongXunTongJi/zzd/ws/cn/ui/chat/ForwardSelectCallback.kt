/*
 * Reports the outcome of a forward request on the UI thread. Success runs ChatRoomAction 18 and an
 * error runs ChatRoomActionTask mode 3. The public helpers show the matching toast, and on success
 * they also leave multi-select mode if it is active.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ForwardSelectCallback(private val activity: ChatRoomActivity) : NetworkManager.Callback<Any> {
    override fun onSuccess(data: Any) {
        activity.runOnUiThread(ChatRoomAction(activity, 18))
    }

    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 3))
    }

    fun showForwardError(error: String) {
        ToastUtils.showText(activity, "转发失败: $error")
    }

    fun onForwardSucceeded() {
        ToastUtils.showText(activity, "转发成功")
        // Guarded so that exitMultiSelectMode is called only while the mode is on.
        if (activity.isMultiSelectMode) activity.exitMultiSelectMode()
    }
}
