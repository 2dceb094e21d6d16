/*
 * Reports a file saved to disk. Mode 0 delegates to ChatRoomActivity.handleSavedFile, and any
 * other mode shows a toast with the absolute path and then asks MediaScannerConnection to index
 * the file. FileTaskRunnable posts mode 1 after a successful download.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.media.MediaScannerConnection;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

import java.io.File;

public final class FileSavedRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChatRoomActivity.handleSavedFile(activity, file);
                break;
            default:
                String[] strArr = new String[1];
                ToastUtils.INSTANCE.showSuccess(activity, "已保存到: " + file.getAbsolutePath());
                strArr[0] = file.getAbsolutePath();
                MediaScannerConnection.scanFile(activity, strArr, null, null);
                break;
        }
    }

    public final int mode;
    public final ChatRoomActivity activity;
    public final File file;

    public FileSavedRunnable(ChatRoomActivity activity, File file, int messageId) {
        // The constructor's third argument becomes the mode; it is not kept as an id.
        this.mode = messageId;
        this.activity = activity;
        this.file = file;
    }
}
