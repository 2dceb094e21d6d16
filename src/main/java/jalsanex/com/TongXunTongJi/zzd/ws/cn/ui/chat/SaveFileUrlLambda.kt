package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.logDebugConcat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import kotlin.jvm.internal.Lambda

/**
 * Continuation lambda that receives the signed URL, falls back to [fallbackUrl] when it is null,
 * and saves the file on the activity's executor.
 */
class SaveFileUrlLambda(
    @JvmField val activity: ChatHistoryFileActivity,
    @JvmField val fallbackUrl: String,
    @JvmField val fileName: String,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    /**
     * The argument must be a String or null, or the cast throws. Null falls back to fallbackUrl,
     * and that value is also what gets logged.
     */
    override operator fun invoke(signedUrl: Any?) {
        val cr = signedUrl as String?
        val actualUrl = cr ?: fallbackUrl
        logDebugConcat("saveFile: signedUrl=", actualUrl, AppLogger, "ChatHistoryFile")
        activity.executor.execute(ChatHistoryFileRunnable(fileName, actualUrl, activity))
    }
}
