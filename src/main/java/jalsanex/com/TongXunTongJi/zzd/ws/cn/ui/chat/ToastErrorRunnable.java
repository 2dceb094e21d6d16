/*
 * Shows an error for ChatRoomActivity, with the toast chosen by mode. Mode 0 delegates to
 * onCopyToDownloadsFailed. Mode 1 is the download failure posted by FileTaskRunnable. Mode 2
 * reports a failed voice send, and every other mode reports an upload failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

public final class ToastErrorRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChatRoomActivity.onCopyToDownloadsFailed(activity, exception);
                break;
            case 1:
                ToastUtils.INSTANCE.showText(activity, "下载失败: " + exception.getMessage());
                break;
            case 2:
                // A null message falls back to fixed text, so the toast never ends in null; mode 1
                // above has no such fallback.
                String msg = exception.getMessage();
                ToastUtils.INSTANCE.showText(activity, "发送语音失败: " + (msg == null ? "上传失败" : msg));
                break;
            default:
                String errorMsg = exception.getMessage();
                ToastUtils.INSTANCE.showText(activity, "上传失败: " + (errorMsg == null ? "未知错误" : errorMsg));
            break;
        }
    }

    public final int mode;
    public final ChatRoomActivity activity;
    public final Exception exception;

    public ToastErrorRunnable(ChatRoomActivity activity, Exception exception, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.exception = exception;
    }
}
