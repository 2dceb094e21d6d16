/*
 * Routes a click on one of CustomCaptureActivity's controls by actionId: 0 finishes the activity,
 * 1 opens the album, and any other value toggles the flashlight.
 */
package app.core;

import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity;

public final class CaptureClickListener implements View.OnClickListener {

    public final int actionId;
    public final CustomCaptureActivity captureActivity;

    public CaptureClickListener(CustomCaptureActivity captureActivity, int actionId) {
        this.actionId = actionId;
        this.captureActivity = captureActivity;
    }

    @Override
    public final void onClick(View view) {
        // actionId is fixed for each listener instance, so each control needs its own listener.
        switch (actionId) {
            case 0:
                this.captureActivity.finish();
                return;
            case 1:
                this.captureActivity.onAlbumClick();
                return;
            default:
                this.captureActivity.toggleFlashlight();
                return;
        }
    }
}
