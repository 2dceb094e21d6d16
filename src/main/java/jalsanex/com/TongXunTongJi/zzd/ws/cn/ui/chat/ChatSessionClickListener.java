/*
 * Forwards a click on a chat session's long-press menu to the matching static ChatFragment
 * handler. Each handler gets the session, the fragment, the list position and the clicked view,
 * all captured when the listener is built.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession;

/**
 * Session menu actions by kind: 0 is pin, 1 mute, and any other value delete. position is passed
 * through unchanged.
 */
public final class ChatSessionClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatSession session;
    public final ChatFragment fragment;
    /**
     * Captured once at construction and never rechecked against the session, so it reflects the
     * list as it was when the menu was created.
     */
    public final int position;

    public ChatSessionClickListener(ChatSession session, ChatFragment fragment, int position, int kind) {
        this.kind = kind;
        this.session = session;
        this.fragment = fragment;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        // Only 0 and 1 are tested, so delete is the fallback. Kind 2, or a stray value such as 7,
        // both delete the session.
        if (i == 0) {
            ChatFragment.onPinMenuClick(this.session, this.fragment, this.position, view);
        } else if (i != 1) {
            ChatFragment.onDeleteMenuClick(this.session, this.fragment, this.position, view);
        } else {
            ChatFragment.onMuteMenuClick(this.session, this.fragment, this.position, view);
        }
    }
}
