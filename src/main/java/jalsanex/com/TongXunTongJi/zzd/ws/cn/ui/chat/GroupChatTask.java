package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Kind 0 clears the cache and reloads, 1 scrolls to the bottom, 2 loads members, 3 updates the
 * overlay, and 4 updates the title.
 */
public final class GroupChatTask implements Runnable {
    public final int kind;
    public final GroupChatActivity activity;

    public GroupChatTask(GroupChatActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            GroupChatActivity.invokeClearGroupCacheAndReload(this.activity);
        } else if (i == 1) {
            GroupChatActivity.scrollToBottomAfterLayout(this.activity);
        } else if (i == 2) {
            GroupChatActivity.invokeLoadAndCacheGroupMembers(this.activity);
        } else if (i == 3) {
            GroupChatActivity.updateOrderDispatchOverlayOnPost(this.activity);
        } else if (i != 4) {
            GroupChatActivity$loadOrderDispatchConfig$1.updateOrderDispatchActionsOnUi(this.activity);
        } else {
            GroupChatActivity$loadAndCacheGroupMembers$2.updateGroupTitleOnUi(this.activity);
        }
    }
}
