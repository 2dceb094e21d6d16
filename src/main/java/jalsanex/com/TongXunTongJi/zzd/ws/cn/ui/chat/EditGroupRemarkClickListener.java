/*
 * Routes clicks to EditGroupRemarkActivity by a fixed action code. Code 0 closes the screen, and
 * any other code submits the group remark update.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class EditGroupRemarkClickListener implements View.OnClickListener {
    public final EditGroupRemarkActivity activity;
    public final int action;

    public EditGroupRemarkClickListener(EditGroupRemarkActivity editGroupRemarkActivity, int action) {
        this.action = action;
        this.activity = editGroupRemarkActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.updateGroupRemark();
                break;
        }
    }
}
