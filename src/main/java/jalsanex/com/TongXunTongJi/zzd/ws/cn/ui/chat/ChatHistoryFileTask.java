/*
 * Runs one of five actions for the chat history file screen, chosen by a branch code fixed at
 * construction: loading data, deleting, finishing a delete, or showing one of two download-failure
 * toasts.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

public final class ChatHistoryFileTask implements Runnable {
    public final int branch;
    public final ChatHistoryFileActivity activity;

    public ChatHistoryFileTask(ChatHistoryFileActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                ChatHistoryFileActivity.invokeLoadData(activity);
                return;
            case 1:
                ChatHistoryFileActivity.invokePerformDelete(activity);
                return;
            case 2:
                ChatHistoryFileActivity.invokeDeleteSuccess(activity);
                return;
            case 3:
                ToastUtils.INSTANCE.showText(activity, "下载失败: 响应体为空");
                return;
            default:
                // Any branch other than 0 to 3, negative values included, ends here and shows the
                // empty-file toast.
                ToastUtils.INSTANCE.showText(activity, "下载失败: 文件为空");
                return;
        }
    }
}
