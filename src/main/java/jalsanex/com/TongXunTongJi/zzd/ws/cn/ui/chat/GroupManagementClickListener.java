/*
 * One click listener for the buttons of the group management screen, chosen by branch. Branch 0
 * closes the screen, 1 starts the owner transfer, 2 opens the admin list, and any other value
 * shows the dismiss-group dialog.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupManagementClickListener implements View.OnClickListener {
    public final int branch;
    public final GroupManagementActivity activity;

    public GroupManagementClickListener(GroupManagementActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.onTransferOwnerClick();
                return;
            case 2:
                activity.onGroupAdminsClick();
                return;
            default:
                activity.showDismissGroupDialog();
                return;
        }
    }
}
