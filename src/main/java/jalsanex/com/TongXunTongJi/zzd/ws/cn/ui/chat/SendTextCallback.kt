/*
 * Applies the server reply for a text send to the pending message, matched by uuid and tempId,
 * through updateMessageStatus. A reply flagged isDeletedByReceiver 1 or 2 gets status 2 with that
 * flag as the reason, the same status the error path sets with server id 0. Any other reply gets
 * status 1 and the server messageId.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 发送文本消息回调
 */
class SendTextCallback(
    private val activity: ChatRoomActivity,
    private val uuid: String,
    private val tempId: Int
) : NetworkManager.Callback<SendMessageResponse> {

    override fun onSuccess(data: SendMessageResponse) {
        if (data.isDeletedByReceiver == 1 || data.isDeletedByReceiver == 2) {
            activity.updateMessageStatus(uuid, tempId, data.messageId, 2, data.isDeletedByReceiver)
        } else {
            activity.updateMessageStatus(uuid, tempId, data.messageId, 1, null)
        }
    }

    override fun onError(error: String) {
        val reason = activity.inferFailReasonFromError(error)
        activity.updateMessageStatus(uuid, tempId, 0, 2, reason)
        // No error toast is posted when the inferred reason is 1.
        if (reason != 1) {
            activity.runOnUiThread(ChatRoomActionTask(activity, error, 9))
        }
    }

    companion object {
        fun showSendError(activity: ChatRoomActivity, error: String) {
            ToastUtils.showText(activity, "发送失败: $error")
        }
    }
}
