/*
 * Finishes an OSS file upload for a chat room. On success it builds a JSON body from the uploaded
 * URL and the local file's name and byte size, then sends that as a type-2 message tagged with the
 * upload's resourceId. On failure it sets the pending message's status with arguments 0 and 2 and
 * shows an error toast on the UI thread. Progress is only logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader
import com.google.gson.JsonObject
import java.io.File

class FileUploadCallback(
    val file: File,
    val activity: ChatRoomActivity,
    val clientId: String,
    val messageId: Int,
) : OssUploader.UploadCallback {
    override fun onSuccess(result: OssUploader.UploadResult) {
        val fileUrl = result.fileUrl
        val resourceId = result.resourceId
        AppLogger.d(
            "A1a1",
            "uploadFileViaOss: success, id=" + resourceId + ", url=" + fileUrl
        )
        val fileInfo = JsonObject().apply {
            this.addProperty("url", fileUrl)
            this.addProperty("name", this@FileUploadCallback.file.name)
            // The size is read when the upload finishes, not when it started, and File.length()
            // returns 0 if the file is gone by then.
            this.addProperty("size", this@FileUploadCallback.file.length())
        }
        val contentJson = fileInfo.toString()
        AppLogger.d(
            "A1a1",
            "uploadFileViaOss: sending message, content=" + contentJson + ", associationIds=" + resourceId
        )
        // The upload's resourceId travels as the association id string; UploadFileCallback gets
        // the same local ids to update the pending message.
        NetworkManager.sendMessage(
            this.activity.chatId,
            contentJson,
            2,
            resourceId.toString(),
            UploadFileCallback(this.activity, this.clientId, this.messageId)
        )
    }

    override fun onError(e: Exception) {
        AppLogger.e("A1a1", "uploadFileViaOss: upload failed", e)
        this.activity.updateMessageStatus(this.clientId, this.messageId, 0, 2, null)
        this.activity.runOnUiThread(ToastErrorRunnable(this.activity, e, 3))
    }

    override fun onProgress(percent: Int, bytesDone: Long, bytesTotal: Long) {
        AppLogger.d(
            "A1a1",
            "uploadFileViaOss progress=$percent% $bytesDone/$bytesTotal"
        )
    }
}
