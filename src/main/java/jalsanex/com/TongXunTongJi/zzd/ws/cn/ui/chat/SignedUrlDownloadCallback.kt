/*
 * Takes a signed URL, or the fallback URL when signing yields null, logs it, and starts
 * FileTaskRunnable on a new background thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

class SignedUrlDownloadCallback(
    private val fallbackUrl: String,
    private val fileName: String,
    private val activity: ChatRoomActivity
) : (String?) -> Unit {

    override fun invoke(signedUrl: String?) {
        val downloadUrl = signedUrl ?: fallbackUrl
        AppLogger.d("A1a1", "downloadFile: signedUrl=$downloadUrl")
        Thread(FileTaskRunnable(fileName, downloadUrl, activity)).start()
    }
}
