package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

/**
 * One listener class serves several views of the profile page, and mode decides which handler a
 * click reaches.
 */
public final class FriendProfileClickListener implements View.OnClickListener {
    public final int mode;

    public FriendProfileClickListener(FriendProfileActivity friendProfileActivity, int i) {
        this.mode = i;
        this.activity = friendProfileActivity;
    }


    public final FriendProfileActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FriendProfileActivity.onBackClick(this.activity, view);
                return;
            case 1:
                FriendProfileActivity.onEditClick(this.activity, view);
                return;
            case 2:
                FriendProfileActivity.onRemarkClick(this.activity, view);
                return;
            case 3:
                FriendProfileActivity.onCommonGroupsClick(this.activity, view);
                return;
            // Every mode other than 0 to 3 lands here, so an unexpected value runs the delete
            // handler instead of being ignored.
            default:
                FriendProfileActivity.onDeleteClick(this.activity, view);
                return;
        }
    }
}
