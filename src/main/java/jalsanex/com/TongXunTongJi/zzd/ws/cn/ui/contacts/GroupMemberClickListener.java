/*
 * Click listener for GroupMemberSelectActivity that closes the screen, clears the search box or
 * completes the selection, chosen by the kind fixed at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class GroupMemberClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupMemberSelectActivity activity;

    public GroupMemberClickListener(GroupMemberSelectActivity groupMemberSelectActivity, int kind) {
        this.kind = kind;
        this.activity = groupMemberSelectActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                // Writes directly to the activity's etSearch field, so that field must be
                // initialised before the click can fire.
                this.activity.etSearch.setText("");
                return;
            default:
                this.activity.onCompleteClick();
                return;
        }
    }
}
