/*
 * Hands a message list to the chat room activity when run. The branch code chooses between storing
 * pushed messages, applying loaded local messages, showing network results, and the two delete
 * steps for selected messages. The two constructors only swap the order of the activity and list
 * parameters, and both take the branch explicitly.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import java.util.List;

public final class ChatRoomListTask implements Runnable {
    public final int branch;
    public final ChatRoomActivity activity;
    public final List messages;

    public ChatRoomListTask(ChatRoomActivity activity, List messages, int branch) {
        this.branch = branch;
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                activity.storePushedMessages(this.messages);
                return;
            case 1:
                // The true flag is fixed here, so callers cannot vary it through this task.
                activity.onLocalMessagesLoaded(true, this.messages);
                return;
            case 2:
                // A new network callback is built with false on each run, only to display the
                // list.
                new RefreshFromNetworkCallback(activity, false).showMessages(this.messages);
                return;
            case 3:
                new DeleteSelectedMessagesCallback(activity, this.messages).deleteSelectedFromDatabase();
                return;
            default:
                {
                    List messages = this.messages;
                    new DeleteSelectedMessagesCallback(activity, messages).removeSelectedItems();
                    return;
                }
        }
    }

    public ChatRoomListTask(List messages, ChatRoomActivity activity, int branch) {
        this.branch = branch;
        this.messages = messages;
        this.activity = activity;
    }
}
