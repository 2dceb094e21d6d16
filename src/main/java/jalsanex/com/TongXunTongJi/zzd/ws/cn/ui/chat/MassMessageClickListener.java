/*
 * Routes clicks on the mass-message screen's controls to one activity. The action is chosen by an
 * int stored at construction, not by the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Mode 0 goes back, 1 sends and 2 picks recipients. Every other value attaches, including
 * out-of-range ones.
 */
public final class MassMessageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                massMessageActivity.finish();
                break;
            case 1:
                massMessageActivity.sendMassMessage();
                break;
            case 2:
                massMessageActivity.showSelectGroupingDialog();
                break;
            default:
                massMessageActivity.showAddImageActionSheet();
                break;
        }
    }

    public final int mode;
    public final MassMessageActivity massMessageActivity;

    /**
     * Both fields are final, so a listener's action cannot change after it is built, and each
     * control needs its own instance.
     */
    public MassMessageClickListener(MassMessageActivity massMessageActivity, int mode) {
        this.mode = mode;
        this.massMessageActivity = massMessageActivity;
    }
}
