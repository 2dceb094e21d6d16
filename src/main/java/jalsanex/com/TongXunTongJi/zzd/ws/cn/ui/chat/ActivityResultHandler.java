/*
 * Routes activity results to a ChatFragment. The kind chosen at construction decides how the
 * untyped result is cast and which fragment method receives it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    public final ChatFragment fragment;

    public ActivityResultHandler(ChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // Kind 0 expects a Boolean camera-permission answer, and any other kind expects an
        // ActivityResult from a scan, so a kind that doesn't match the registered launcher would
        // fail the cast.
        if (this.kind != 0) {
            this.fragment.onScanResult((ActivityResult) obj);
        } else {
            this.fragment.onCameraPermissionResult((Boolean) obj);
        }
    }
}
