package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Sends clicks to two initViews handlers (actions 0 and 1) or three filter-tab handlers (2, 3 and
 * any higher value).
 */
public final class SearchChatHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final SearchChatHistoryActivity activity;

    public SearchChatHistoryClickListener(SearchChatHistoryActivity searchChatHistoryActivity, int i) {
        this.action = i;
        this.activity = searchChatHistoryActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SearchChatHistoryActivity.initViews$lambda$3(this.activity, view);
                return;
            case 1:
                SearchChatHistoryActivity.initViews$lambda$4(this.activity, view);
                return;
            case 2:
                SearchChatHistoryActivity.setupFilterTabs$lambda$6(this.activity, view);
                return;
            case 3:
                SearchChatHistoryActivity.setupFilterTabs$lambda$7(this.activity, view);
                return;
            default:
                SearchChatHistoryActivity.setupFilterTabs$lambda$8(this.activity, view);
                return;
        }
    }
}
