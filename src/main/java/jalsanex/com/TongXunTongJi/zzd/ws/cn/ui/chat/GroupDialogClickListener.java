package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener shared by dialogs of several activities. Action picks the owning activity's
 * handler, which receives the dialog and the clicked view.
 */
public final class GroupDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public GroupDialogClickListener(Dialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GroupAdminsActivity.showAddByInviteDialog$lambda$13(this.dialog, view);
                return;
            case 1:
                GroupManagementActivity.showSearchInChatHistoryDialog$lambda$35$lambda$34(this.dialog, view);
                return;
            case 2:
                MassMessageActivity.showSelectGroupingDialog$lambda$14$lambda$11(this.dialog, view);
                return;
            case 3:
                // Action 3 needs no handler and only closes the dialog. Values above 4 run the
                // transfer-owner confirmation.
                this.dialog.dismiss();
                return;
            case 4:
                ReportGroupActivity.showReportSuccessDialog$lambda$9(this.dialog, view);
                return;
            default:
                TransferGroupOwnerActivity.showConfirmDialog$lambda$11(this.dialog, view);
                return;
        }
    }
}
