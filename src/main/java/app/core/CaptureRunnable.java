/*
 * Calls one of three toast methods on CustomCaptureActivity chosen by mode: 0 calls
 * showUnreadableSizeToast, 1 calls showUnreadableImageToast, and any other value calls
 * showNotRecognizedToast.
 */
package app.core;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity;

public final class CaptureRunnable implements Runnable {

    public final int mode;
    public final CustomCaptureActivity captureActivity;

    public CaptureRunnable(CustomCaptureActivity captureActivity, int mode) {
        this.mode = mode;
        this.captureActivity = captureActivity;
    }

    @Override
    public final void run() {
        // As a Runnable, it calls the toast method on whatever thread runs it.
        switch (mode) {
            case 0:
                this.captureActivity.showUnreadableSizeToast();
                return;
            case 1:
                this.captureActivity.showUnreadableImageToast();
                return;
            default:
                this.captureActivity.showNotRecognizedToast();
                return;
        }
    }
}
