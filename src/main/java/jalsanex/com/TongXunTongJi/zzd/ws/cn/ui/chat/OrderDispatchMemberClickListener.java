/*
 * Click listener for the order dispatch member selection screen: branch 0 closes it, 1 toggles
 * select-all, and any other value submits the selection. The clicked view is not read.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class OrderDispatchMemberClickListener implements View.OnClickListener {
    public final int branch;
    public final OrderDispatchMemberSelectActivity activity;

    public OrderDispatchMemberClickListener(OrderDispatchMemberSelectActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.toggleSelectAll();
                return;
            default:
                activity.submit();
                return;
        }
    }
}
