/*
 * Saves a voice message's downloaded bytes to the activity's cache directory as
 * voice_msg_<id>.<ext>, then passes the file to CacheVoiceTask twice: on a new thread (mode 1,
 * only for a positive localId) and on the UI thread (mode 0). The companion holds two helpers that
 * record the file's path. saveVoiceToDatabase writes the path into the stored message row, and
 * updateItemVoicePath writes it into the matching on-screen item. A failed download is only
 * logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.File

class CacheVoiceInBackgroundCallback(
    private val message: UiChatMessage,
    private val activity: ChatRoomActivity,
    private val finalUrl: String
) : NetworkManager.Callback<ByteArray> {
    /** localId 无效时改用当前时间戳作为缓存文件名 */
    private fun stableVoiceCacheId(): Long = message.localId.takeIf { it > 0 } ?: System.currentTimeMillis()

    override fun onSuccess(data: ByteArray) {
        try {
            val stableId = stableVoiceCacheId()
            // The first argument is passed as null, so the extension comes from the URL and the
            // bytes only.
            val ext = activity.guessVoiceExtension(null, finalUrl, data)
            // The same message id gives the same name, so a repeat download overwrites the earlier
            // file. With the timestamp fallback, each write gets a fresh name.
            val tmpFile = File(activity.cacheDir, "voice_msg_${stableId}.${ext}")
            tmpFile.writeBytes(data)
            AppLogger.d("A1a1", "语音自动缓存成功: localId=${message.localId} 路径=${tmpFile.absolutePath} 大小=${tmpFile.length()}字节")
            // 持久化缓存路径到数据库
            if (message.localId > 0) {
                // A timestamp-named file has no row to update, so the path is written back only
                // for a real localId. The database work runs on its own thread.
                Thread(CacheVoiceTask(activity, message, tmpFile, 1)).start()
            }
            // Runs whatever the localId is.
            activity.runOnUiThread(CacheVoiceTask(activity, message, tmpFile, 0))
        } catch (e: Exception) {
            AppLogger.e("A1a1", "语音自动缓存写入失败: localId=${message.localId}", e)
        }
    }

    override fun onError(error: String) {
        AppLogger.e("A1a1", "语音自动缓存下载失败: localId=${message.localId} 错误=$error")
    }

    companion object {
        @JvmStatic
        fun saveVoiceToDatabase(activity: ChatRoomActivity, message: UiChatMessage, file: File) {
            val dao = DatabaseManager.getDatabase(activity).messageDao()
            // The row is looked up by localId narrowed to Int. If no row matches, the call returns
            // without writing.
            val entity = dao.getMessagesByIds(listOf(message.localId.toInt())).firstOrNull() ?: return
            // Writes back a copy of the row with only mediaPath changed.
            dao.insert(entity.copy(mediaPath = file.absolutePath))
        }

        @JvmStatic
        fun updateItemVoicePath(activity: ChatRoomActivity, message: UiChatMessage, file: File) {
            // Matches on the full Long localId. With no match, the list and adapter are left
            // unchanged.
            val idx = activity.items.indexOfFirst { it.localId == message.localId }
            if (idx >= 0) {
                // The item is replaced with a copy rather than changed in place, and only that row
                // is rebound.
                activity.items[idx] = activity.items[idx].copy(mediaPath = file.absolutePath)
                activity.adapter.notifyItemChanged(idx)
            }
        }
    }
}
