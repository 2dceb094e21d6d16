package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

/**
 * Posts one of many chat room actions that need no argument; branch picks the action, and the
 * activity is used both as handler target and toast context.
 */
public final class ChatRoomAction implements Runnable {
    public final int branch;
    public final ChatRoomActivity activity;

    public ChatRoomAction(ChatRoomActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                ChatRoomActivity.onSendText(activity);
                return;
            case 1:
                ChatRoomActivity.runDeferredUpdate(activity);
                return;
            case 2:
                ChatRoomActivity.runDeferredRefresh(activity);
                return;
            case 3:
                ChatRoomActivity.runInsertLocalAndShow(activity);
                return;
            case 4:
                ChatRoomActivity.runRefreshMessagesFromDatabase(activity);
                return;
            case 5:
                ChatRoomActivity.onLoadLocalMessages(activity);
                return;
            case 6:
                ChatRoomActivity.onDateLoadDone(activity);
                return;
            case 7:
                ChatRoomActivity.onDateScrollDone(activity);
                return;
            case 8:
                ChatRoomActivity.runLoadMessagesFinished(activity);
                return;
            case 9:
                ChatRoomActivity.applyMultiSelectInsetNow(activity);
                return;
            case 10:
                ChatRoomActivity.runDeferredLayout(activity);
                return;
            case 11:
                ChatRoomActivity.scrollToLastMessage(activity);
                return;
            case 12:
                ChatRoomActivity.runShowPlusDrawer(activity);
                return;
            case 13:
                ChatRoomActivity.runLoadMessagesDone(activity);
                return;
            case 14:
                ChatRoomActivity.runDeferredScroll(activity);
                return;
            case 15:
                ChatRoomActivity.runDeferredReset(activity);
                return;
            // Branches 16 and 17 only show download failure toasts, for an empty response body and
            // an empty file.
            case 16:
                ToastUtils.INSTANCE.showText(activity, "下载失败: 响应体为空");
                return;
            case 17:
                ToastUtils.INSTANCE.showText(activity, "下载失败: 文件为空");
                return;
            case 18:
                ChatRoomActivity$forwardSelectLauncher$1$1.onForwardSucceeded(activity);
                return;
            case 19:
                ChatRoomActivity$loadOlderHistory$1.clearLoadingOlderFlag(activity);
                return;
            // Branch 20 refreshes from the network with false.
            case 20:
                activity.refreshFromNetwork(false);
                return;
            // Any number without its own case falls through to the empty voice address toast, so a
            // new action needs an unused number and a case.
            default:
                ToastUtils.INSTANCE.showText(activity, "语音地址为空");
                return;
        }
    }
}
