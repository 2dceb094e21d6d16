package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Listener for the move-to-grouping page. Codes 0 to 2 map to back, confirm and create, and any
 * other code cancels.
 */
public final class MoveToGroupingClickListener implements View.OnClickListener {
    public final int action;

    public final MoveToGroupingActivity activity;

    public MoveToGroupingClickListener(MoveToGroupingActivity moveToGroupingActivity, int i) {
        this.action = i;
        this.activity = moveToGroupingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MoveToGroupingActivity.onBackClicked(this.activity, view);
                return;
            case 1:
                MoveToGroupingActivity.onConfirmClicked(this.activity, view);
                return;
            case 2:
                MoveToGroupingActivity.onCreateGroupingClicked(this.activity, view);
                return;
            default:
                MoveToGroupingActivity.onCancelClicked(this.activity, view);
                return;
        }
    }
}
