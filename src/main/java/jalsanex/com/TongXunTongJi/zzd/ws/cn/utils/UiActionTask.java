/*
 * Runs one UI-related cleanup step on a single untyped target, which is cast to the type each
 * action needs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.Toast;

public final class UiActionTask implements Runnable {
    public final int action;
    public final Object target;

    public UiActionTask(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 needs a Context to clear the avatar disk cache and 1 a String for token expiry
        // handling. 2 needs a Toast to cancel, and any other value a PopupWindow to dismiss; a
        // target of the wrong type throws ClassCastException.
        switch (this.action) {
            case 0:
                AvatarLoader.clearDiskCache((Context) this.target);
                return;
            case 1:
                LogoutHandler.INSTANCE.handleTokenExpired((String) this.target);
                return;
            case 2:
                ToastUtils.INSTANCE.cancelToastSafely((Toast) this.target);
                return;
            default:
                ToastUtils.INSTANCE.dismissPopupSafely((PopupWindow) this.target);
                return;
        }
    }
}
