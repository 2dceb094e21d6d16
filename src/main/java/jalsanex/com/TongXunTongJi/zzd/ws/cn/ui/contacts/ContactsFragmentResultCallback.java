/*
 * Result callback for ContactsFragment. Kind 0 receives a Boolean camera permission result, and
 * any other kind receives the ActivityResult of the scan launcher. A mismatched registration
 * throws ClassCastException on delivery.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ContactsFragmentResultCallback implements ActivityResultCallback {
    public final int kind;
    public final ContactsFragment fragment;

    public ContactsFragmentResultCallback(int kind, ContactsFragment contactsFragment) {
        this.kind = kind;
        this.fragment = contactsFragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                this.fragment.onCameraPermissionResult((Boolean) result);
                return;
            default:
                this.fragment.onScanResult((ActivityResult) result);
                return;
        }
    }
}
