/*
 * Click listener for the remove-members screen. Mode 0 closes the activity, and any other value
 * removes the selected members.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class RemoveGroupMemberClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                removeGroupMemberActivity.finish();
                break;
            // Every value except 0, including out-of-range ones, triggers removal, so only 0 is a
            // harmless back action.
            default:
                removeGroupMemberActivity.removeSelectedMembers();
                break;
        }
    }

    public final int mode;
    public final RemoveGroupMemberActivity removeGroupMemberActivity;

    public RemoveGroupMemberClickListener(RemoveGroupMemberActivity removeGroupMemberActivity, int mode) {
        this.mode = mode;
        this.removeGroupMemberActivity = removeGroupMemberActivity;
    }
}
