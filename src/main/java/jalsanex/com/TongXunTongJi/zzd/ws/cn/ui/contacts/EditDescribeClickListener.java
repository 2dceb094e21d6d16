/*
 * Click listener for EditFriendDescribeActivity's two buttons. Kind 0 closes the screen without
 * saving, and any other kind calls onSave. The clicked view itself is ignored.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class EditDescribeClickListener implements View.OnClickListener {
    public final int kind;
    public final EditFriendDescribeActivity activity;

    public EditDescribeClickListener(EditFriendDescribeActivity editFriendDescribeActivity, int kind) {
        this.kind = kind;
        this.activity = editFriendDescribeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Finishing here discards unsaved edits without confirmation.
                this.activity.finish();
                return;
            default:
                this.activity.onSave();
                return;
        }
    }
}
