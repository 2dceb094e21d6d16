/*
 * Click listener serving six controls of AddFriendActivity: back, search, scan, clear search, own
 * QR code and phone contacts. Each instance is bound to one control by its kind. run dispatches to
 * a static handler that receives both the activity and the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class AddFriendClickListener implements View.OnClickListener {
    public final int kind;
    public final AddFriendActivity activity;

    public AddFriendClickListener(AddFriendActivity addFriendActivity, int kind) {
        this.kind = kind;
        this.activity = addFriendActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AddFriendActivity.onBackClick(this.activity, view);
                return;
            case 1:
                AddFriendActivity.onSearchClick(this.activity, view);
                return;
            case 2:
                AddFriendActivity.onScanClick(this.activity, view);
                return;
            case 3:
                AddFriendActivity.onClearSearchClick(this.activity, view);
                return;
            case 4:
                AddFriendActivity.onMyQrCodeClick(this.activity, view);
                return;
            // Kind 5 and any value outside 0 to 4 open phone contacts.
            default:
                AddFriendActivity.onPhoneContactsClick(this.activity, view);
                return;
        }
    }
}
