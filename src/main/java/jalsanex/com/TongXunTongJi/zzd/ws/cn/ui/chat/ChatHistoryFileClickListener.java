/*
 * Routes clicks from views on the file history screen to static handlers on
 * ChatHistoryFileActivity. The branch fixed at construction picks the handler, and each handler
 * receives the activity and the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Shared click listener for the file history screen; branch 0 goes back, 1 toggles selection, 2
 * deletes, and any other value saves.
 */
public final class ChatHistoryFileClickListener implements View.OnClickListener {
    /**
     * Final, so one instance always runs the same handler, and each action needs its own instance.
     */
    public final int branch;
    public final ChatHistoryFileActivity activity;

    public ChatHistoryFileClickListener(ChatHistoryFileActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0:
                ChatHistoryFileActivity.invokeBackClick(activity, view);
                return;
            case 1:
                ChatHistoryFileActivity.invokeSelectionToggle(activity, view);
                return;
            case 2:
                ChatHistoryFileActivity.invokeDeleteClick(activity, view);
                return;
            // Any unmatched value, such as 5 or -1, also saves, so a new button needs its own
            // case.
            default:
                ChatHistoryFileActivity.invokeDoSave(activity, view);
                return;
        }
    }
}
