/*
 * Click listener for chat message rows that toggles a row's selection in ChatMessageAdapter. It
 * reads the holder's binding position when the click happens, so the toggle follows the row even
 * after items move. A position of -1, RecyclerView's NO_POSITION, makes it skip the click.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChatItemClickListener2 implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final ChatMessageAdapter adapter;

    /**
     * This two-argument constructor always sets action 0, which toggles on every click whether or
     * not selection mode is on.
     */
    public ChatItemClickListener2(RecyclerView.ViewHolder viewHolder, ChatMessageAdapter chatMessageAdapter) {
        this.action = 0;
        this.holder = viewHolder;
        this.adapter = chatMessageAdapter;
    }

    @Override
    public final void onClick(View view) {
        int bindingAdapterPosition;
        switch (this.action) {
            case 0:
                int bindingAdapterPosition2 = this.holder.getBindingAdapterPosition();
                if (bindingAdapterPosition2 != -1) {
                    this.adapter.toggleSelection(bindingAdapterPosition2);
                }
                return;
            case 1:
                // Action 1 and any other non-zero action toggle only in selection mode and ignore
                // the click outside it, so case 1 and the default behave the same.
                if (this.adapter.selectionMode && (bindingAdapterPosition = this.holder.getBindingAdapterPosition()) != -1) {
                    this.adapter.toggleSelection(bindingAdapterPosition);
                }
                return;
            default:
                if (this.adapter.selectionMode) {
                    int bindingAdapterPosition3 = this.holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition3 != -1) {
                        this.adapter.toggleSelection(bindingAdapterPosition3);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public ChatItemClickListener2(ChatMessageAdapter chatMessageAdapter, RecyclerView.ViewHolder viewHolder, int action) {
        this.action = action;
        this.adapter = chatMessageAdapter;
        this.holder = viewHolder;
    }
}
