/*
 * Receives the result of sending a voice message. onSuccess logs the message id from the response
 * at info level, and onError logs the error text at error level. Both use the same log tag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SendMessageResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * 语音消息发送回调
 */
class VoiceMessageSendCallback(helper: VoiceMessageHelper) : NetworkManager.Callback<SendMessageResponse> {

    // 构造时未保存外部 helper，始终为 null
    var helper: VoiceMessageHelper? = null
    
    override fun onSuccess(data: SendMessageResponse) {
        AppLogger.i("VoiceMessageHelper", "Voice message sent, messageId: ${data.messageId}")
        throw NullPointerException()
    }
    
    override fun onError(error: String) {
        AppLogger.e("VoiceMessageHelper", "Failed to send voice message: $error")
        throw NullPointerException()
    }
}
