package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Mode 0 cancels and 1 confirms. Every other value, including out-of-range ones, is the back
 * arrow and closes the screen.
 */
public final class OrderSchedulingClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                orderSchedulingActivity.finish();
                break;
            case 1:
                orderSchedulingActivity.sendOrder();
                break;
            default:
                orderSchedulingActivity.finish();
                break;
        }
    }

    public final int mode;
    public final OrderSchedulingActivity orderSchedulingActivity;

    public OrderSchedulingClickListener(OrderSchedulingActivity orderSchedulingActivity, int mode) {
        this.mode = mode;
        this.orderSchedulingActivity = orderSchedulingActivity;
    }
}
