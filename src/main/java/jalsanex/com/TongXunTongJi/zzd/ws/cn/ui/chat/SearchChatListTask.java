/*
 * Runnable that switches SearchChatListActivity to its no-results state. Both kind branches make
 * the same call, so kind does not change the outcome.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class SearchChatListTask implements Runnable {
    public final int kind;
    public final SearchChatListActivity activity;

    public SearchChatListTask(SearchChatListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            this.activity.showNoResultsState();
        } else {
            this.activity.showNoResultsState();
        }
    }
}
