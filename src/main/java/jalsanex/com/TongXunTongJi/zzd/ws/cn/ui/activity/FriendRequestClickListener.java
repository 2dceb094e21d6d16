/*
 * Sends a click to one of seven static handlers on FriendRequestDetailActivity, chosen by action:
 * 0 back, 1 accept, 2 refuse, 3 send message, 4 add friend, 5 remark, and any other value more.
 * The activity and the clicked view are passed through unchanged, so one class can serve every
 * button on that screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

import android.view.View;

public final class FriendRequestClickListener implements View.OnClickListener {
    public final int action;
    public final FriendRequestDetailActivity activity;

    public FriendRequestClickListener(FriendRequestDetailActivity friendRequestDetailActivity, int action) {
        this.action = action;
        this.activity = friendRequestDetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FriendRequestDetailActivity.onBackClicked(this.activity, view);
                return;
            case 1:
                FriendRequestDetailActivity.onAcceptClicked(this.activity, view);
                return;
            case 2:
                FriendRequestDetailActivity.onRefuseClicked(this.activity, view);
                return;
            case 3:
                FriendRequestDetailActivity.onSendMessageClicked(this.activity, view);
                return;
            case 4:
                FriendRequestDetailActivity.onAddFriendClicked(this.activity, view);
                return;
            case 5:
                FriendRequestDetailActivity.onRemarkClicked(this.activity, view);
                return;
            // Catch-all branch: action 6 and higher, as well as any negative value, opens the more
            // handler.
            default:
                FriendRequestDetailActivity.onMoreClicked(this.activity, view);
                return;
        }
    }
}
