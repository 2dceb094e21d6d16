/*
 * Caches a downloaded voice message the same way as the background variant. The bytes are written
 * to voice_msg_<id>.<ext> in the cache directory, then CacheVoiceTask runs on a new thread (mode
 * 3, positive localId only) and on the UI thread (mode 2). This callback adds one retry path. If
 * the download fails with error text containing 403 and isRetry is false, rawUrl is re-signed with
 * OssUrlSigner.resolveUrlForced. downloadAndCacheVoice is then called again on the UI thread with
 * the new URL and isRetry = true. A 403 that arrives while isRetry is true is only logged, so each
 * first attempt leads to at most one re-signed attempt.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import java.io.File

class DownloadAndCacheVoiceCallback(
    private val message: UiChatMessage,
    private val activity: ChatRoomActivity,
    private val signedUrl: String,
    private val isRetry: Boolean,
    // 原始未签名 URL，403 时用于强制刷新签名后重试
    private val rawUrl: String
) : NetworkManager.Callback<ByteArray> {
    /** localId 无效时改用当前时间戳作为缓存文件名 */
    private fun stableVoiceCacheId(): Long = message.localId.takeIf { it > 0 } ?: System.currentTimeMillis()

    override fun onSuccess(data: ByteArray) {
        try {
            val stableId = stableVoiceCacheId()
            // Uses signedUrl, the address that was actually fetched, together with the bytes.
            val ext = activity.guessVoiceExtension(null, signedUrl, data)
            val tmpFile = File(activity.cacheDir, "voice_msg_${stableId}.${ext}")
            tmpFile.writeBytes(data)
            AppLogger.d("A1a1", "语音缓存成功: localId=${message.localId} 路径=${tmpFile.absolutePath} 大小=${tmpFile.length()}字节")
            // 持久化缓存路径到数据库
            if (message.localId > 0) {
                // Needs a real row id. A file named by the timestamp fallback is cached but not
                // written back.
                Thread(CacheVoiceTask(activity, message, tmpFile, 3)).start()
            }
            activity.runOnUiThread(CacheVoiceTask(activity, message, tmpFile, 2))
        } catch (e: Exception) {
            AppLogger.e("A1a1", "语音缓存写入失败: localId=${message.localId}", e)
        }
    }

    override fun onError(error: String) {
        AppLogger.e("A1a1", "语音后台缓存失败: localId=${message.localId} 错误=$error")
        // 403 时强制刷新签名后重试一次
        if (!isRetry && error.contains("403")) {
            AppLogger.d("A1a1", "语音下载 403 错误，强制刷新签名后重试: localId=${message.localId}")
            // Signs rawUrl, not the already-signed URL. The result is posted to the UI thread
            // before the activity is called back.
            OssUrlSigner.resolveUrlForced(activity, rawUrl) { newSigned ->
                activity.runOnUiThread {
                    activity.downloadAndCacheVoice(message, rawUrl, newSigned, isRetry = true)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun saveVoiceToDatabase(activity: ChatRoomActivity, message: UiChatMessage, file: File) {
            val dao = DatabaseManager.getDatabase(activity).messageDao()
            // The row is looked up by localId narrowed to Int, and the call returns silently if
            // there is none.
            val entity = dao.getMessagesByIds(listOf(message.localId.toInt())).firstOrNull() ?: return
            dao.insert(entity.copy(mediaPath = file.absolutePath))
        }

        @JvmStatic
        fun updateItemVoicePath(activity: ChatRoomActivity, message: UiChatMessage, file: File) {
            // No match leaves the list untouched. A match is replaced with a copy and only that
            // row is rebound.
            val idx = activity.items.indexOfFirst { it.localId == message.localId }
            if (idx >= 0) {
                activity.items[idx] = activity.items[idx].copy(mediaPath = file.absolutePath)
                activity.adapter.notifyItemChanged(idx)
            }
        }
    }
}
