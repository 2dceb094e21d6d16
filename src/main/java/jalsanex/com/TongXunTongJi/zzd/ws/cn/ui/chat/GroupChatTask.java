package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Kind 0 clears the cache and reloads, 1 scrolls to the bottom, 2 reloads the members when the
 * cache is stale, 3 updates the overlay, 4 updates the title, and any other value updates the
 * order dispatch actions.
 */
public final class GroupChatTask implements Runnable {
    public final int kind;
    public final GroupChatActivity activity;

    public GroupChatTask(GroupChatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            this.activity.clearAndReloadGroupMembers();
        } else if (i == 1) {
            this.activity.scrollToBottom();
        } else if (i == 2) {
            this.activity.refreshOutdatedCache();
        } else if (i == 3) {
            this.activity.onInputLayoutPosted();
        } else if (i != 4) {
            this.activity.updateOrderDispatchActionsVisibility();
        } else {
            this.activity.updateGroupTitle();
        }
    }
}
