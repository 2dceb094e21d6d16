/*
 * Applies the server reply for a voice send to the pending message, matched by uuid and tempId. A
 * reply with isDeletedByReceiver 1 or 2 gets status 2 with that flag as the reason, and any other
 * reply gets status 1 with the server messageId. voiceId is used only in the failure log.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class SendVoiceCallback(
    private val activity: ChatRoomActivity,
    private val uuid: String,
    private val tempId: Int,
    private val voiceId: Int
) : NetworkManager.Callback<SendMessageResponse> {

    override fun onSuccess(data: SendMessageResponse) {
        if (data.isDeletedByReceiver == 1 || data.isDeletedByReceiver == 2) {
            activity.updateMessageStatus(uuid, tempId, data.messageId, 2, data.isDeletedByReceiver)
        } else {
            activity.updateMessageStatus(uuid, tempId, data.messageId, 1, null)
        }
    }

    override fun onError(error: String) {
        AppLogger.e("A1a1", "sendVoiceV2 onError chatId=${activity.chatId} voiceId=$voiceId error=$error")
        val reason = activity.inferFailReasonFromError(error)
        // A failure gets status 2 with server id 0 and the inferred reason, and a toast is posted
        // unless that reason is 1.
        activity.updateMessageStatus(uuid, tempId, 0, 2, reason)
        if (reason != 1) {
            activity.runOnUiThread(ChatRoomActionTask(activity, error, 10))
        }
    }

    companion object {
        fun showVoiceSendError(activity: ChatRoomActivity, error: String) {
            ToastUtils.showText(activity, "发送语音失败: $error")
        }
    }
}
