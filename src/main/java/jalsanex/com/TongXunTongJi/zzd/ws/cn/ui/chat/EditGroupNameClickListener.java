/*
 * Routes clicks to EditGroupNameActivity by a fixed action code. Code 0 closes the screen, and any
 * other code submits the group name update.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class EditGroupNameClickListener implements View.OnClickListener {
    public final EditGroupNameActivity activity;
    public final int action;

    public EditGroupNameClickListener(EditGroupNameActivity editGroupNameActivity, int action) {
        this.action = action;
        this.activity = editGroupNameActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.updateGroupName();
                break;
        }
    }
}
