/*
 * Routes taps on a chat message item to its adapter. Each tap first reads the adapter's
 * selectionMode. In that mode it toggles selection at the holder's current position; otherwise it
 * passes the stored message to the adapter's listener.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Shared by avatar taps (0) and voice taps (any other code). In selection mode, both toggle the
 * item's selection instead.
 */
public final class ChatItemClickListener implements View.OnClickListener {
    public final int action;
    public final ChatMessageAdapter adapter;
    public final ChatFileViewHolder holder;
    public final UiChatMessage message;

    /**
     * The message is fixed at construction, but the position is read from the holder only when a
     * click happens.
     */
    public ChatItemClickListener(ChatMessageAdapter adapter, ChatFileViewHolder holder, UiChatMessage message, int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                ChatMessageAdapter adapter = this.adapter;
                if (adapter.selectionMode) {
                    // A position of -1 means the holder is not currently bound, and the click is
                    // then ignored.
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition != -1) {
                        adapter.toggleSelection(bindingAdapterPosition);
                        return;
                    }
                } else {
                    // Outside selection mode the message given at construction is passed, not one
                    // looked up by position.
                    UiChatMessage message = this.message;
                    adapter.listener.onAvatarClicked(message);
                }
                return;
            }
            // Every code other than 0, negative values included, takes the voice path.
            default: {
                ChatMessageAdapter adapter = this.adapter;
                if (adapter.selectionMode) {
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    // This is the same -1 check as the avatar branch, so a tap on an unbound
                    // holder in selection mode does nothing.
                    if (bindingAdapterPosition != -1) {
                        adapter.toggleSelection(bindingAdapterPosition);
                        return;
                    }
                } else {
                    UiChatMessage message = this.message;
                    adapter.listener.onVoiceMessageClicked(message);
                }
            }
        }
    }
}
