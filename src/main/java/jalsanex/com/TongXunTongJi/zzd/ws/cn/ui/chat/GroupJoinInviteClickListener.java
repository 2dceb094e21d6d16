/*
 * Click listener for the group join invite screen: branch 0 closes the activity and any other
 * value runs the join action. The clicked view is not read.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupJoinInviteClickListener implements View.OnClickListener {
    public final int branch;
    public final GroupJoinInviteActivity activity;

    public GroupJoinInviteClickListener(GroupJoinInviteActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0:
                activity.finish();
                return;
            default:
                activity.onJoinClick();
                return;
        }
    }
}
