/*
 * Activity-result callback for AddFriendInfoActivity, registered once per launcher with a
 * different kind. Kind 0 forwards the edit-description result, and any other kind forwards the
 * send-request result.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class AddFriendInfoResultCallback implements ActivityResultCallback {
    public final int kind;
    public final AddFriendInfoActivity activity;

    public AddFriendInfoResultCallback(AddFriendInfoActivity addFriendInfoActivity, int kind) {
        this.kind = kind;
        this.activity = addFriendInfoActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                // The cast assumes the launcher produces an ActivityResult; any other type throws
                // ClassCastException.
                this.activity.onEditDescribeResult((ActivityResult) result);
                return;
            default:
                this.activity.onSendRequestResult((ActivityResult) result);
                return;
        }
    }
}
