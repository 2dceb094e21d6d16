package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Sends clicks to the close and back buttons (actions 0 and 1, both finish) or the date, media and
 * file category rows (2, 3 and any higher value).
 */
public final class SearchChatHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final SearchChatHistoryActivity activity;

    public SearchChatHistoryClickListener(SearchChatHistoryActivity searchChatHistoryActivity, int action) {
        this.action = action;
        this.activity = searchChatHistoryActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                this.activity.openDateCategory();
                return;
            case 3:
                this.activity.openMediaCategory();
                return;
            default:
                this.activity.openFileCategory();
                return;
        }
    }
}
