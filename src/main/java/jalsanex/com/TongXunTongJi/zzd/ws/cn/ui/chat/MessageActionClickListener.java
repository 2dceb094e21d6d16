/*
 * Click listener for one entry of a message action popup. The action index given at construction
 * maps to a MessageAction value, which is passed to the menu's actions callback. The popup is then
 * dismissed. Because dismissal follows the callback, the popup is still open and referenced while
 * the action runs. If the callback throws, dismissPopup is not reached.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class MessageActionClickListener implements View.OnClickListener {
    public final int action;
    public final MessageActionMenu menu;

    public MessageActionClickListener(MessageActionMenu messageActionMenu, int action) {
        this.action = action;
        this.menu = messageActionMenu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.menu.actions.invoke(MessageAction.COPY);
                this.menu.dismissPopup();
                return;
            }
            case 1: {
                this.menu.actions.invoke(MessageAction.DELETE);
                this.menu.dismissPopup();
                return;
            }
            case 2: {
                this.menu.actions.invoke(MessageAction.FORWARD);
                this.menu.dismissPopup();
                return;
            }
            case 3: {
                this.menu.actions.invoke(MessageAction.VOICE_TO_TEXT);
                this.menu.dismissPopup();
                return;
            }
            case 4: {
                this.menu.actions.invoke(MessageAction.MULTI_SELECT);
                this.menu.dismissPopup();
                return;
            }
            // Index 5 and any value outside 0 to 4 map to RECALL.
            default: {
                this.menu.actions.invoke(MessageAction.RECALL);
                this.menu.dismissPopup();
                return;
            }
        }
    }
}
