package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Runnable carrying one int for a chat room step; branch picks the step, and value is passed
 * unchanged.
 */
public final class ChatRoomTask implements Runnable {
    public final int branch;
    public final ChatRoomActivity activity;
    public final int value;

    public ChatRoomTask(ChatRoomActivity activity, int value, int branch) {
        this.branch = branch;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                ChatRoomActivity.runLoadMessagesForId(activity, value);
                return;
            case 1:
                ChatRoomActivity.applyMessageIndex(activity, value);
                return;
            case 2:
                ChatRoomActivity.refreshMessageIndex(activity, value);
                return;
            case 3:
                ChatRoomActivity.onMessageIdScrollDone(activity, value);
                return;
            case 4:
                ChatRoomActivity$deleteMessage$1.deleteMessageFromDatabase(activity, value);
                return;
            // Every branch above 4 removes the item by id, so any new step needs a case before
            // this default.
            default:
                ChatRoomActivity$deleteMessage$1.removeItemById(activity, value);
                return;
        }
    }
}
