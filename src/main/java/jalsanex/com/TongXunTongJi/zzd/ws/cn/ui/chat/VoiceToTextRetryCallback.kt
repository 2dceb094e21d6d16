/*
 * Handles a voice-to-text reply for one message. On success the text is reported back to the
 * server, and the matching bubble in the activity's items gets the transcription, shown as "(空)"
 * when blank. On failure, an error naming the missing OSS object is retried after a delay while
 * retryCount is above zero; otherwise a mapped message is shown.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceTranslateResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 语音转文字回调（支持重试）
 */
class VoiceToTextRetryCallback(
    private val activity: ChatRoomActivity,
    private val messageId: Int,
    private val retryCount: Int
) : NetworkManager.Callback<VoiceTranslateResponse> {

    override fun onSuccess(data: VoiceTranslateResponse) {
        val text = data.translate
        // Report result to server (best-effort)
        NetworkManager.voiceTranslateReport(activity.chatId, messageId, text, VoiceTranslateReportCallback())
        // 在主线程刷新对应气泡
        activity.runOnUiThread {
            // The bubble is found by converting each item id to Int. If the message has left the
            // list, only a warning is logged and no toast is shown.
            val index = activity.items.indexOfFirst { it.id.toInt() == messageId }
            if (index != -1) {
                activity.items[index] = activity.items[index].copy(voiceTranscription = if (text.isBlank()) "(空)" else text)
                activity.adapter.notifyItemChanged(index)
                ToastUtils.showSuccess(activity, "转文字成功")
            } else {
                AppLogger.w("A1a1", "Message not found for voiceToText update: msgId=$messageId")
            }
        }
    }

    override fun onError(error: String) {
        // 服务端没拿到 oss key 时的报错
        val needsOssKey = error.contains("OssService::getObjectUrl") ||
                error.contains("Argument #1") ||
                error.contains("null given")

        val isUserFacing = error.contains("操作过于频繁") ||
                error.contains("未检测到") ||
                error.contains("识别失败")

        // Example: with retryCount 1 and an error containing "null given", VoiceRetryTask is
        // posted 900 ms later and nothing is shown. If the window is null, nothing is posted and
        // nothing is shown. With retryCount 0 the generic hint below is used.
        if (needsOssKey && retryCount > 0) {
            // 延迟后重试一次
            AppLogger.w("A1a1", "voiceToText retrying once due to server missing oss key. msgId=$messageId")
            activity.window?.decorView?.postDelayed(VoiceRetryTask(activity, messageId, retryCount, 0), 900L)
            return
        }

        // needsOssKey is checked first, so an error matching both lists gets the OSS hint.
        // Unmatched errors are shown as the raw text.
        val userFriendlyMsg = when {
            // 技术错误（如 OSS key），显示通用提示
            needsOssKey -> "该语音暂不支持转文字，请稍后再试"
            // 识别类错误，显示统一提示
            isUserFacing -> "语音转文字失败，未检测到文字内容"
            // 其他错误
            else -> error
        }

        activity.runOnUiThread(ChatRoomActionTask(activity, userFriendlyMsg, 8))
    }
}
