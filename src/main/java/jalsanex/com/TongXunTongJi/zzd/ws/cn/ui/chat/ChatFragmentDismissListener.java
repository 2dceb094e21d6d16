/*
 * Handles popup dismissal for the chat fragment. The no-argument constructor sets kind 0, which
 * calls a static fragment hook on dismiss, while the PopupWindow constructor sets kind 1, which
 * skips that call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.PopupWindow;

public final class ChatFragmentDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;

    public ChatFragmentDismissListener() {
        this.kind = 0;
    }

    private final void noop() {
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        if (this.kind == 0) {
            ChatFragment.onPlusMenuNoop();
        }
    }

    // The menu is not kept; this variant does nothing on dismiss.
    public ChatFragmentDismissListener(PopupWindow popupMenu) {
        this.kind = 1;
    }
}
