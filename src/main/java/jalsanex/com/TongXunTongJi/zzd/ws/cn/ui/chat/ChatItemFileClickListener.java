/*
 * Click handler for a file message row in ChatMessageAdapter. While the adapter is in selection
 * mode, the click toggles that row's selection. Otherwise, kind 0 reports an avatar click and any
 * other kind reports a file click to the adapter's listener.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class ChatItemFileClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatMessageAdapter adapter;
    public final FileViewHolder holder;
    public final UiChatMessage message;

    public ChatItemFileClickListener(ChatMessageAdapter adapter, FileViewHolder holder, UiChatMessage message, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ChatMessageAdapter adapter = this.adapter;
        // In selection mode a click toggles the item instead of opening it.
        if (adapter.selectionMode) {
            // The position is read at click time, not at bind time, so it stays correct after
            // items above this row are inserted or removed.
            int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
            // -1 is RecyclerView's NO_POSITION, returned while the holder is not bound to a
            // position, and toggling it would index outside the list.
            if (bindingAdapterPosition != -1) {
                adapter.toggleSelection(bindingAdapterPosition);
            }
        } else if (this.kind == 0) {
            adapter.listener.onAvatarClicked(this.message);
        } else {
            adapter.listener.onFileMessageClicked(this.message);
        }
    }
}
