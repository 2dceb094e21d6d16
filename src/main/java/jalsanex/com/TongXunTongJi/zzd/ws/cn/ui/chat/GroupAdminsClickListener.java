/*
 * Click listener for GroupAdminsActivity: action 0 finishes the activity, and any other action
 * calls onAddAdminClick. The clicked view is never read.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupAdminsClickListener implements View.OnClickListener {
    public final int action;
    public final GroupAdminsActivity activity;

    public GroupAdminsClickListener(GroupAdminsActivity groupAdminsActivity, int action) {
        this.action = action;
        this.activity = groupAdminsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                this.activity.onAddAdminClick();
                return;
        }
    }
}
