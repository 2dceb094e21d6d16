/*
 * Handles clicks on the search list screen's dismiss controls by finishing the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class SearchChatListClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchChatListActivity activity;

    public SearchChatListClickListener(SearchChatListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 handles back. Any other value, including new ones, handles close.
        if (this.kind != 0) {
            // Both branches call finish(), so every kind behaves the same. The activity closes and
            // the screen beneath it in the task shows again.
            this.activity.finish();
        } else {
            this.activity.finish();
        }
    }
}
