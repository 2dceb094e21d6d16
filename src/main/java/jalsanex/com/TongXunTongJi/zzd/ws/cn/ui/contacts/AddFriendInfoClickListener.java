/*
 * Routes clicks on AddFriendInfoActivity buttons to the activity's static handlers. It passes
 * along the stored activity and the clicked view, and the kind fixed at construction picks the
 * handler.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

/**
 * Click handler for AddFriendInfoActivity. Kind 0 goes back, 1 edits the description and 2 sends
 * the request.
 */
public final class AddFriendInfoClickListener implements View.OnClickListener {
    public final int kind;
    public final AddFriendInfoActivity activity;

    /**
     * Arguments come activity first, then kind. The kind is never range-checked, so codes above 2
     * and negative codes reach the default branch.
     */
    public AddFriendInfoClickListener(AddFriendInfoActivity addFriendInfoActivity, int kind) {
        this.kind = kind;
        this.activity = addFriendInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Each static handler receives the activity explicitly, so the listener needs no
                // state beyond these two fields.
                AddFriendInfoActivity.onBackClick(this.activity, view);
                return;
            case 1:
                AddFriendInfoActivity.onEditDescribeClick(this.activity, view);
                return;
            case 2:
                AddFriendInfoActivity.onSendRequestClick(this.activity, view);
                return;
            // Any other kind goes to onMoreClick.
            default:
                AddFriendInfoActivity.onMoreClick(this.activity, view);
                return;
        }
    }
}
