/*
 * Keeps the arguments for one of two deferred calls and replays that call in run(). The
 * constructor taking an Activity, PopupWindow and View sets action 1, and run() then passes them
 * with the offsets to ToastUtils.showAtLocationSafely. The other constructor sets action 0, and
 * run() hands the detail response, request, offsets and activity to
 * NewFriendsActivity.handleSuccessResult. The fields use loose types (Object, KeyEvent.Callback)
 * so that both argument sets fit, and run() casts them back according to action.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequestDetailResponse;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

public final class CheckRequestRunnable implements Runnable {
    /**
     * Set only by the constructors, to 0 or 1; run() sends any value other than 0 to the default
     * branch.
     */
    public final int action;

    public final Object activity;
    public final int offsetX;
    public final int offsetY;
    public final Object popup;
    public final KeyEvent.Callback view;

    public CheckRequestRunnable(Activity activity, PopupWindow popup, View view, int offsetX, int offsetY) {
        action = 1;
        this.activity = activity;
        this.popup = popup;
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                FriendRequest popup = (FriendRequest) this.popup;
                int offsetX = this.offsetX;
                ((NewFriendsActivity) view).handleSuccessResult((FriendRequestDetailResponse) activity, popup, offsetX, offsetY, (NewFriendsActivity) view);
                break;
            default:
                // Reached for action 1, where the first constructor stored exactly an Activity, a
                // PopupWindow and a View, so these casts match.
                ToastUtils.INSTANCE.showAtLocationSafely((Activity) activity, (PopupWindow) this.popup, (View) view, this.offsetX, offsetY);
                break;
        }
    }

    public CheckRequestRunnable(FriendRequestDetailResponse activity, FriendRequest popup, int offsetX, int offsetY, NewFriendsActivity view) {
        action = 0;
        this.activity = activity;
        this.popup = popup;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.view = view;
    }
}
