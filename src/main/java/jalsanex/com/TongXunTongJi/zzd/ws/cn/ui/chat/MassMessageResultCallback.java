/*
 * Receives activity results for the mass message screen and casts the result object by mode. Mode
 * 0 expects a Uri for a picked file, mode 1 a Boolean for a photo capture, and any other mode a
 * Boolean for the camera permission.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class MassMessageResultCallback implements ActivityResultCallback {
    @Override
    public final void onActivityResult(Object resultCode) {
        switch (this.mode) {
            case 0:
                // A result of another type throws ClassCastException here, so each mode must be
                // registered with the matching contract.
                massMessageActivity.onFilePicked((Uri)resultCode);
                break;
            case 1:
                massMessageActivity.onTakePictureResult((Boolean)resultCode);
                break;
            default:
                massMessageActivity.onCameraPermissionResult((Boolean)resultCode);
                break;
        }
    }

    public final int mode;
    public final MassMessageActivity massMessageActivity;

    public MassMessageResultCallback(MassMessageActivity activity, int mode) {
        this.mode = mode;
        this.massMessageActivity = activity;
    }
}
