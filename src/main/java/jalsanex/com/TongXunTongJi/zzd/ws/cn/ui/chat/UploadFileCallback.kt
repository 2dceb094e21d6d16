/*
 * Records the result of sending a message after a file upload, matching the pending message by
 * uuid and tempId. A reply with isDeletedByReceiver 1 or 2 gets status 2 with that flag as the
 * reason, and any other reply gets status 1 with the server messageId. Both outcomes are logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 文件上传后发送消息的回调
 */
class UploadFileCallback(
    private val activity: ChatRoomActivity,
    private val uuid: String,
    private val tempId: Int
) : NetworkManager.Callback<SendMessageResponse> {

    override fun onSuccess(res: SendMessageResponse) {
        AppLogger.d("A1a1", "uploadFileViaApi: message sent, msgId=${res.messageId}")
        if (res.isDeletedByReceiver == 1 || res.isDeletedByReceiver == 2) {
            activity.updateMessageStatus(uuid, tempId, res.messageId, 2, res.isDeletedByReceiver)
        } else {
            activity.updateMessageStatus(uuid, tempId, res.messageId, 1, null)
        }
    }

    override fun onError(error: String) {
        AppLogger.e("A1a1", "uploadFileViaApi: send message failed: $error")
        val reason = activity.inferFailReasonFromError(error)
        // A failure uses server id 0 and status 2, the same status as a receiver-deleted reply. A
        // toast follows only when the inferred reason is not 1.
        activity.updateMessageStatus(uuid, tempId, 0, 2, reason)
        if (reason != 1) {
            activity.runOnUiThread(ChatRoomActionTask(activity, error, 12))
        }
    }

    companion object {
        fun showFileSendError(activity: ChatRoomActivity, error: String) {
            ToastUtils.showText(activity, "发送消息失败: $error")
        }
    }
}
