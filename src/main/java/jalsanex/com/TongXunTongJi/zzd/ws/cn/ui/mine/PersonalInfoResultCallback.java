/*
 * Forwards an activity result to PersonalInfoActivity, casting the untyped result object to the
 * type the chosen handler expects.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class PersonalInfoResultCallback implements ActivityResultCallback {
    public final int action;
    public final PersonalInfoActivity activity;

    public PersonalInfoResultCallback(PersonalInfoActivity personalInfoActivity, int action) {
        this.action = action;
        this.activity = personalInfoActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // Action 0 expects a Uri from an image pick and 1 expects a Boolean from taking a picture.
        // Any other value treats the result as the Boolean of a camera permission request. A
        // result of another type fails the cast with ClassCastException.
        switch (this.action) {
            case 0:
                this.activity.onPickImageResult((Uri) obj);
                return;
            case 1:
                this.activity.onTakePictureResult((Boolean) obj);
                return;
            default:
                this.activity.onCameraPermissionResult((Boolean) obj);
                return;
        }
    }
}
