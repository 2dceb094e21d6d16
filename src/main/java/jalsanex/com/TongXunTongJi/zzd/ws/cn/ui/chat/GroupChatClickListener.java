package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Kind 0 is the announcement banner, 1 order dispatch and 2 the permission check. Any other value
 * opens order dispatch details.
 */
public final class GroupChatClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupChatActivity activity;

    public GroupChatClickListener(GroupChatActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            GroupChatActivity.onAnnouncementBannerClick(this.activity, view);
        } else if (i == 1) {
            GroupChatActivity.onOrderDispatchClick(this.activity, view);
        } else if (i != 2) {
            GroupChatActivity.onOrderDispatchDetailClick(this.activity, view);
        } else {
            GroupChatActivity.onCheckPermissionClick(this.activity, view);
        }
    }
}
