/*
 * Forwards view layout changes to one of three targets, held as an untyped object. Branch 0 goes
 * to the chat room's list handler, branch 1 to the group chat's input handler, and any other value
 * to a carousel layout manager. The target must have the type its branch casts to, or the first
 * callback throws ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import common.PasswordSuccessRunnable;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int branch;
    public final Object target;

    public LayoutChangeListener(int branch, Object target) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (branch) {
            case 0:
                ChatRoomActivity.onRecyclerLayoutChanged((ChatRoomActivity) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 1:
                GroupChatActivity.onInputLayoutChanged((GroupChatActivity) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            default:
                {
                    CarouselLayoutManager manager = (CarouselLayoutManager) this.target;
                    // Posts work only when at least one edge moved; a layout pass with identical
                    // bounds does nothing, so unchanged layouts do not queue repeated runnables.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        view.post(new PasswordSuccessRunnable(0, manager));
                    }
                    return;
                }
        }
    }
}
