/*
 * Click listener that gives each profile view a mode and maps it to an action on the friend
 * profile activity: close, edit, common groups or delete confirmation.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class FriendProfileClickListener implements View.OnClickListener {
    public final int mode;

    public FriendProfileClickListener(FriendProfileActivity friendProfileActivity, int mode) {
        this.mode = mode;
        this.activity = friendProfileActivity;
    }


    public final FriendProfileActivity activity;

    @Override
    public final void onClick(View view) {
        // Modes 1 and 2 both open the edit page, so two views share that action; mode 4, or any
        // value above 3 or below 0, shows the delete confirmation.
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.openEditPage();
                return;
            case 2:
                this.activity.openEditPage();
                return;
            case 3:
                this.activity.onCommonGroupsClick();
                return;
            default:
                this.activity.showDeleteConfirmDialog();
                return;
        }
    }
}
