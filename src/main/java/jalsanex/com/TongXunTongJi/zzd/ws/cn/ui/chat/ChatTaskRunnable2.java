package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatTaskRunnable2 implements Runnable {
    public final int kind;
    public final int position;
    public final ChatFragment fragment;

    /**
     * This (position, fragment) argument order always gives kind 1, the top-state update (the int
     * is then the new top value). The (fragment, position) constructor gives kind 0, chat removal.
     */
    public ChatTaskRunnable2(int position, ChatFragment chatFragment) {
        this.kind = 1;
        this.position = position;
        this.fragment = chatFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.onDeleteSuccess(this.position);
                return;
            default:
                this.fragment.onToggleTopSuccess(this.position);
                return;
        }
    }

    public ChatTaskRunnable2(ChatFragment chatFragment, int position) {
        this.kind = 0;
        this.fragment = chatFragment;
        this.position = position;
    }
}
