/*
 * Dispatches clicks on ChatFragment's plus-menu entries to the fragment's handler for each entry.
 * The handler is picked by the kind fixed at construction, so one class serves every entry. Each
 * handler receives the fragment and the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Menu clicks by kind: 0 is group chat, 1 add friend and 2 scan. Every other value is treated as
 * search.
 */
public final class ChatFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatFragment fragment;

    public ChatFragmentClickListener(ChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // kind is final, so a listener always calls the same handler for its whole life.
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // The fragment is passed both as the receiver and as the first argument of
                    // each handler.
                    this.fragment.onSearchMenuClick(this.fragment, view);
                } else {
                    this.fragment.onScanMenuClick(this.fragment, view);
                }
            } else {
                this.fragment.onAddFriendMenuClick(this.fragment, view);
            }
        } else {
            this.fragment.onGroupChatMenuClick(this.fragment, view);
        }
    }
}
