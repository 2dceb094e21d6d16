/*
 * Result callback for AddFriendActivity's launchers, with the kind matching the launcher type.
 * Kind 0 expects the Boolean a permission request yields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class AddFriendResultCallback implements ActivityResultCallback {
    public final int kind;
    public final AddFriendActivity activity;

    public AddFriendResultCallback(AddFriendActivity addFriendActivity, int kind) {
        this.kind = kind;
        this.activity = addFriendActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                this.activity.onPermissionResult((Boolean) result);
                return;
            default:
                // Any other kind casts to ActivityResult, so it must be registered with an
                // activity-for-result launcher.
                this.activity.handleActivityResult((ActivityResult) result);
                return;
        }
    }
}
