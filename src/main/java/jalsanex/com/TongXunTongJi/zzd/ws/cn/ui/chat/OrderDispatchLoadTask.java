/*
 * Shows a load error on the member selection screen, passing the stored keyword. Every branch
 * value makes the same showError call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class OrderDispatchLoadTask implements Runnable {
    public final int branch;
    public final OrderDispatchMemberSelectActivity activity;
    public final String keyword;

    public OrderDispatchLoadTask(OrderDispatchMemberSelectActivity activity, String keyword, int branch) {
        this.branch = branch;
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                activity.showError(keyword);
                return;
            default:
                activity.showError(keyword);
                return;
        }
    }
}
