/*
 * Wraps one of twenty-two chat room actions in a Runnable, chosen by a branch code fixed at
 * construction. The actions include sending text, reloading local or network messages, scrolling,
 * redrawing the list and leaving multi-select mode, and each one runs later against the same
 * activity. Each run does exactly one call and returns, and the task keeps no state beyond its two
 * final fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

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
                activity.sendText();
                return;
            case 1:
                // Redraws every row of the adapter; ChatRoomTask branch 2 refreshes a single
                // position instead.
                activity.getAdapter().notifyDataSetChanged();
                return;
            case 2:
                activity.refreshMessagesWithCache();
                return;
            case 3:
                activity.scrollToBottom();
                return;
            case 4:
                activity.loadLocalMessages();
                return;
            case 5:
                activity.readLocalMessages();
                return;
            case 6:
                activity.applyPendingScroll();
                return;
            // Branches 6 and 7 make the same call, as branches 3, 11 and 14 all scroll to the
            // bottom.
            case 7:
                activity.applyPendingScroll();
                return;
            case 8:
                activity.onLocalMessagesLoadedAndDisplayed();
                return;
            case 9:
                // The multi-select flag is read when the task runs, not when it was built, so the
                // current state is reported.
                activity.onMultiSelectModeChanged(activity.isMultiSelectMode());
                return;
            case 10:
                activity.getRvMessages().requestLayout();
                return;
            case 11:
                activity.scrollToBottom();
                return;
            case 12:
                activity.showPlusDrawer(true);
                return;
            case 13:
                activity.onNetworkMessagesLoadedAndDisplayed();
                return;
            case 14:
                activity.scrollToBottom();
                return;
            case 15:
                activity.exitMultiSelectMode();
                return;
            case 16:
                ToastUtils.INSTANCE.showText(activity, "下载失败: 响应体为空");
                return;
            case 17:
                ToastUtils.INSTANCE.showText(activity, "下载失败: 文件为空");
                return;
            case 18:
                // A new callback is built on each run only to report a successful forward.
                new ForwardSelectCallback(activity).onForwardSucceeded();
                return;
            case 19:
                activity.setLoadingOlder(false);
                return;
            case 20:
                activity.refreshFromNetwork(false);
                return;
            // Any other code, including negatives, shows the empty-voice-address toast.
            default:
                ToastUtils.INSTANCE.showText(activity, "语音地址为空");
                return;
        }
    }
}
