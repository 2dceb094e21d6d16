/*
 * Click listener for the friend profile edit screen that either closes the activity or saves the
 * changes, depending on the mode given when it was built.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class FriendProfileEditClickListener implements View.OnClickListener {
    public final int mode;

    public FriendProfileEditClickListener(FriendProfileEditActivity friendProfileEditActivity, int mode) {
        this.mode = mode;
        this.activity = friendProfileEditActivity;
    }


    public final FriendProfileEditActivity activity;

    @Override
    public final void onClick(View view) {
        // Only mode 0 finishes; any other value calls saveChanges.
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            default:
                this.activity.saveChanges();
                return;
        }
    }
}
