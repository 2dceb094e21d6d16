/*
 * Long-click listener for a chat message row. In selection mode it toggles the row. Otherwise it
 * asks the adapter's listener to show the long-press action for the row, but only if the message
 * is not revoked and its msgType is neither 0 nor 4.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChatItemLongClickListener implements View.OnLongClickListener {
    public final RecyclerView.ViewHolder holder;
    public final ChatMessageAdapter adapter;
    public final UiChatMessage message;
    public final View itemView;

    public ChatItemLongClickListener(RecyclerView.ViewHolder viewHolder, ChatMessageAdapter chatMessageAdapter, UiChatMessage uiChatMessage, View view) {
        this.holder = viewHolder;
        this.adapter = chatMessageAdapter;
        this.message = uiChatMessage;
        this.itemView = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
        if (bindingAdapterPosition != -1) {
            if (this.adapter.selectionMode) {
                this.adapter.toggleSelection(bindingAdapterPosition);
            } else if (!this.message.isRevoked && this.message.msgType != 0 && this.message.msgType != 4) {
                this.adapter.listener.onMessageLongPressed(this.itemView, bindingAdapterPosition);
            }
        }
        // Returns true in every case, including a -1 position, so the long press is consumed and
        // no ordinary click follows it.
        return true;
    }
}
