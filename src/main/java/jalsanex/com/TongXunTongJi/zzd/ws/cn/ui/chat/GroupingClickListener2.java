package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Click handler for SelectGroupGroupingActivity. Kind 0 goes back, 1 creates a grouping and 2
 * confirms.
 */
public final class GroupingClickListener2 implements View.OnClickListener {
    public final int kind;
    public final SelectGroupGroupingActivity activity;

    public GroupingClickListener2(SelectGroupGroupingActivity selectGroupGroupingActivity, int i) {
        this.kind = i;
        this.activity = selectGroupGroupingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SelectGroupGroupingActivity.onBackClicked(this.activity, view);
                return;
            case 1:
                SelectGroupGroupingActivity.onCreateGroupingClicked(this.activity, view);
                return;
            case 2:
                SelectGroupGroupingActivity.onConfirmClicked(this.activity, view);
                return;
            // Any kind other than 0, 1 or 2 clears the search text.
            default:
                SelectGroupGroupingActivity.clearSearchText(this.activity, view);
                return;
        }
    }
}
