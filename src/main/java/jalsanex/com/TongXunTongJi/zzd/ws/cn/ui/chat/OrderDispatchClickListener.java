/*
 * Routes clicks to OrderDispatchDetailActivity by a fixed action code. Code 0 closes the screen, 1
 * and 2 call pickDate with true and false respectively, and any other code resets the filters.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class OrderDispatchClickListener implements View.OnClickListener {
    public final OrderDispatchDetailActivity activity;
    public final int action;

    public OrderDispatchClickListener(OrderDispatchDetailActivity orderDispatchDetailActivity, int action) {
        this.action = action;
        this.activity = orderDispatchDetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Code 3, and any value below 0 or above 2, reaches resetFilters.
        switch (this.action) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                this.activity.pickDate(true);
                break;
            case 2:
                this.activity.pickDate(false);
                break;
            default:
                this.activity.resetFilters();
                break;
        }
    }
}
