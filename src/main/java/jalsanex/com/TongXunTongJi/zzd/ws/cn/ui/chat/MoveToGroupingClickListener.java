/*
 * Handles clicks on the move-to-grouping page by calling that page's own methods directly, not
 * static handlers.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Listener for the move-to-grouping page. Codes 0 to 2 map to back, confirm and create, and any
 * other code cancels.
 */
public final class MoveToGroupingClickListener implements View.OnClickListener {
    public final int action;

    public final MoveToGroupingActivity activity;

    public MoveToGroupingClickListener(MoveToGroupingActivity moveToGroupingActivity, int action) {
        this.action = action;
        this.activity = moveToGroupingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Back and confirm share finishWithResult and differ only in the flag: false for
                // back, true for confirm.
                this.activity.finishWithResult(false);
                return;
            case 1:
                this.activity.finishWithResult(true);
                return;
            case 2:
                // After a grouping is created through the dialog, the list reloads with the search
                // box's current text, so the active filter is kept. The lambda returns Unit
                // because the callback is a Kotlin function.
                this.activity.showCreateGroupingDialog(() -> { this.activity.loadData(this.activity.getEtSearch().getText().toString()); return kotlin.Unit.INSTANCE; });
                return;
            default:
                this.activity.getEtSearch().setText("");
                return;
        }
    }
}
