/*
 * Takes the string given to this one-argument callback and passes it through the activity's
 * fixUrl. A usable result starts voice playback on the UI thread and downloads the file for
 * caching. A null or blank result is logged instead. The argument order of the public constructor
 * picks the branch: (activity, message, url) gives kind 0, which passes 0 and true onward, and
 * (url, activity, message) gives kind 1, which passes 1 and false. Only kind 1 also posts
 * ChatRoomAction 21 to the UI thread on failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import kotlin.jvm.internal.Lambda

class VoiceUrlLambda private constructor(val kind: Int, val url: String, val activity: ChatRoomActivity, val message: UiChatMessage) : Lambda<Unit>(1), Function1<String?, Unit> {
    constructor(activity: ChatRoomActivity, message: UiChatMessage, url: String) : this(0, url, activity, message)
    constructor(url: String, activity: ChatRoomActivity, message: UiChatMessage) : this(1, url, activity, message)

    override fun invoke(p1: String?) {
        when (kind) {
            0 -> {
                // A null input skips fixUrl entirely. A null or whitespace-only result then falls
                // through to the error log.
                val signedUrl = if (p1 != null) activity.fixUrl(p1) else null
                if (signedUrl != null && !signedUrl.isBlank()) {
                    activity.runOnUiThread(ChatRoomPlayVoiceTask(activity, signedUrl, message, 0))
                    activity.downloadAndCacheVoice(message, url, signedUrl, true)
                    return
                }
                AppLogger.e("A1a1", "强制刷新签名失败: localId=${message.localId}")
            }
            else -> {
                val signedUrl = if (p1 != null) activity.fixUrl(p1) else null
                if (signedUrl != null && !signedUrl.isBlank()) {
                    activity.runOnUiThread(ChatRoomPlayVoiceTask(activity, signedUrl, message, 1))
                    activity.downloadAndCacheVoice(message, url, signedUrl, false)
                    return
                }
                AppLogger.e("A1a1", "OSS签名后地址为空: 原始地址=${url}")
                activity.runOnUiThread(ChatRoomAction(activity, 21))
            }
        }
    }
}
