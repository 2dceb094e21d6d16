/*
 * Holds the callback that receives chosen message actions and the popup currently shown for them.
 * The ChatRoomActivity constructor argument is not stored. The popup field is assigned elsewhere
 * and cleared by dismissPopup.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.PopupWindow;

import chat.ChatActionLambda;

public final class MessageActionMenu {
    public final ChatActionLambda actions;
    public PopupWindow popup;

    public MessageActionMenu(ChatRoomActivity chatRoomActivity, ChatActionLambda chatActionLambda) {
        this.actions = chatActionLambda;
    }

    /**
     * Can be called repeatedly: the null check skips dismissal when no popup is set, and clearing
     * the field afterwards makes later calls no-ops.
     */
    public final void dismissPopup() {
        PopupWindow popupWindow = this.popup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        this.popup = null;
    }
}
