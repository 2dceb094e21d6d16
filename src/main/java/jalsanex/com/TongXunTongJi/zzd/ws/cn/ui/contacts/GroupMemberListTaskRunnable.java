package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import java.util.List;

/**
 * Hands a loaded list to GroupMemberSelectActivity. Kind 0 is the friend list, 1 the admin member
 * list, and any other value the single-chat upgrade list.
 */
public final class GroupMemberListTaskRunnable implements Runnable {
    public final int kind;
    public final GroupMemberSelectActivity activity;
    public final List members;

    public GroupMemberListTaskRunnable(GroupMemberSelectActivity groupMemberSelectActivity, List list, int i) {
        this.kind = i;
        this.activity = groupMemberSelectActivity;
        this.members = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupMemberSelectActivity$loadFriendList$1.showList(this.activity, this.members);
                return;
            case 1:
                GroupMemberSelectActivity$loadMembersForAdmin$1.showList(this.activity, this.members);
                return;
            default:
                GroupMemberSelectActivity$loadSingleChatUpgradeList$1.showList(this.activity, this.members);
                return;
        }
    }
}
