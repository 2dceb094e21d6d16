/*
 * Receives a signed voice URL and, when it is usable, starts a background download of it. The
 * unsigned url is used here only in the log line written when signing yields nothing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import kotlin.jvm.internal.Lambda

class VoiceCacheLambda(val url: String, val activity: ChatRoomActivity, val message: UiChatMessage) : Lambda<Unit>(1), Function1<String?, Unit> {
    /**
     * A null or blank signed URL skips the background download, and this path only logs.
     */
    override fun invoke(p1: String?) {
        val signedUrl = if (p1 != null) activity.fixUrl(p1) else null
        if (signedUrl != null && !signedUrl.isBlank()) {
            // The callback gets the message, the activity and the signed URL rather than the
            // unsigned url, and this branch returns before the log line.
            NetworkManager.downloadVoiceFile(signedUrl, CacheVoiceInBackgroundCallback(message, activity, signedUrl))
            return
        }
        AppLogger.e("A1a1", "语音自动缓存: OSS签名后地址为空 原始地址=${url}")
    }
}
