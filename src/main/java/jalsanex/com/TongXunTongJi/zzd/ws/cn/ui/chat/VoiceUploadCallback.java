/*
 * Handles the object-storage upload of a recorded voice file for ChatRoomActivity. Progress is
 * only logged. Success sends the uploaded resource id to the chat through
 * NetworkManager.sendVoiceV2, with SendVoiceCallback tracking the temporary message and duration.
 * Failure sets the temporary message's status to 2 and shows an error toast on the UI thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader;

import java.io.File;

public final class VoiceUploadCallback implements OssUploader.UploadCallback {
    public final ChatRoomActivity activity;
    public final File file;
    public final String tempMessageId;
    public final int duration;

    public VoiceUploadCallback(File file, ChatRoomActivity chatRoomActivity, String tempMessageId, int duration) {
        this.activity = chatRoomActivity;
        this.file = file;
        this.tempMessageId = tempMessageId;
        this.duration = duration;
    }

    @Override // jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader.UploadCallback
    public final void onProgress(int percent, long currentSize, long totalSize) {
        AppLogger.INSTANCE.d("A1a1", "voice oss upload progress=" + percent + "% " + currentSize + "/" + totalSize + " chatId=" + this.activity.getChatId() + " file=" + this.file.getName());
    }

    @Override // jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader.UploadCallback
    public final void onSuccess(OssUploader.UploadResult uploadResult) {
        int resourceId = uploadResult.getResourceId();
        AppLogger.INSTANCE.d("A1a1", "voice oss upload success chatId=" + this.activity.getChatId() + " voiceId=" + resourceId + " fileUrl=" + uploadResult.getFileUrl());
        // A resource id of 0 or less means the upload returned no voice id. That case is routed
        // through onError, so the temporary message gets the same status update as any other
        // upload failure.
        if (resourceId <= 0) {
            onError(new Exception("OSS上传回调未返回voice_id"));
        } else {
            // The temporary message id travels into SendVoiceCallback so the send result can
            // update the same placeholder row.
            NetworkManager.INSTANCE.sendVoiceV2(this.activity.getChatId(), resourceId, new SendVoiceCallback(this.activity, this.tempMessageId, this.duration, resourceId));
        }
    }

    @Override // jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader.UploadCallback
    public final void onError(Exception exc) {
        AppLogger.INSTANCE.e("A1a1", "voice oss upload error chatId=" + this.activity.getChatId() + " file=" + this.file.getName(), exc);
        // The status is updated directly from this callback, while the toast below goes through
        // the UI thread.
        this.activity.updateMessageStatus(this.tempMessageId, this.duration, 0, 2, null);
        // The toast runnable is posted with runOnUiThread so it runs on the main thread, whichever
        // thread calls onError.
        this.activity.runOnUiThread(new ToastErrorRunnable(this.activity, exc, 2));
    }
}
