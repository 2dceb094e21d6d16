/*
 * Click listener for the group QR code screen. Mode 0 closes the activity, and any other value
 * asks it to check the storage permission and save the QR code.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupQrCodeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                groupQrCodeActivity.finish();
                break;
            // Every value except 0 reaches this branch, so an unexpected mode saves instead of
            // closing.
            default:
                groupQrCodeActivity.checkPermissionAndSaveQrCode();
                break;
        }
    }

    public final int mode;
    public final GroupQrCodeActivity groupQrCodeActivity;

    public GroupQrCodeClickListener(GroupQrCodeActivity groupQrCodeActivity, int mode) {
        this.mode = mode;
        this.groupQrCodeActivity = groupQrCodeActivity;
    }
}
