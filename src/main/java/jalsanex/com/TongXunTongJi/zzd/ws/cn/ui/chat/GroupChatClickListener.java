package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Kind 0 is the announcement banner, 1 order dispatch and 2 order refund (both check the
 * permission first). Any other value opens order dispatch details.
 */
public final class GroupChatClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupChatActivity activity;

    public GroupChatClickListener(GroupChatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            this.activity.showAnnouncementDialog();
        } else if (i == 1) {
            this.activity.onOrderDispatchClick();
        } else if (i != 2) {
            this.activity.openOrderDispatchDetail();
        } else {
            this.activity.onOrderRefundClick();
        }
    }
}
