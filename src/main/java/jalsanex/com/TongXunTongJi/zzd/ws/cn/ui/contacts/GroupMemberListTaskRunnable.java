/*
 * Deferred hand-off of a member list to GroupMemberSelectActivity. Kind 0 shows the friend list,
 * kind 1 shows the admin members, and any other kind shows the single-chat upgrade list. The list
 * reference is passed through unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import java.util.List;

public final class GroupMemberListTaskRunnable implements Runnable {
    public final int kind;
    public final GroupMemberSelectActivity activity;
    public final List members;

    public GroupMemberListTaskRunnable(GroupMemberSelectActivity groupMemberSelectActivity, List list, int kind) {
        this.kind = kind;
        this.activity = groupMemberSelectActivity;
        this.members = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.showFriendList(this.members);
                return;
            case 1:
                this.activity.showAdminMembers(this.members);
                return;
            // Kind 2 and any value outside 0 and 1 reach this branch.
            default:
                this.activity.showSingleChatUpgradeList(this.members);
                return;
        }
    }
}
