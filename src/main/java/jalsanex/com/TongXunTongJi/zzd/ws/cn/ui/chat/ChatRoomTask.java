/*
 * Runs one chat room step that takes a single int, chosen by branch code. Branches 1 and 2 use the
 * value as a row position to scroll to or redraw, and branches 4 and 5 pass it to a delete
 * callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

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
                activity.loadLocalMessages();
                return;
            case 1:
                activity.getRvMessages().scrollToPosition(value);
                return;
            case 2:
                activity.getAdapter().notifyItemChanged(value);
                return;
            case 3:
                activity.applyPendingScroll();
                return;
            case 4:
                // Branches 4 and 5 each build a new callback from the same value, so the database
                // delete and the list removal are separate runs.
                new DeleteMessageCallback(activity, value).deleteMessageFromDatabase();
                return;
            default:
                new DeleteMessageCallback(activity, value).removeItemById();
                return;
        }
    }
}
