/*
 * Maps a view click to one SelectGroupGroupingActivity action. The choice rests on the kind fixed
 * at construction, and both fields are final, so an instance makes the same choice on every click.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Click handler for SelectGroupGroupingActivity. Kind 0 goes back, 1 creates a grouping and 2
 * confirms.
 */
public final class GroupingClickListener2 implements View.OnClickListener {
    public final int kind;
    public final SelectGroupGroupingActivity activity;

    public GroupingClickListener2(SelectGroupGroupingActivity selectGroupGroupingActivity, int kind) {
        this.kind = kind;
        this.activity = selectGroupGroupingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 2 run the same finishWithResult call, so back and confirm end the
                // screen identically here.
                this.activity.finishWithResult();
                return;
            case 1:
                // The callback reloads data with an empty string and returns Unit.INSTANCE, as a
                // Kotlin function returning Unit must.
                this.activity.showCreateGroupingDialog(() -> { this.activity.loadData(""); return kotlin.Unit.INSTANCE; });
                return;
            case 2:
                this.activity.finishWithResult();
                return;
            // Any kind other than 0, 1 or 2 clears the search text.
            default:
                this.activity.getEtSearch().setText("");
                return;
        }
    }
}
