package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Shows the error message for a failed fragment action: 0 create group, 1 delete chat, 2 scan, 3
 * mark read, 4 toggleDisturb.
 */
public final class ChatFragmentTask2 implements Runnable {
    public final int kind;
    public final ChatFragment fragment;
    public final String message;

    public ChatFragmentTask2(ChatFragment fragment, String str, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ChatFragment$createGroupChat$1.showCreateGroupError(this.fragment, this.message);
                return;
            case 1:
                ChatFragment$deleteChat$1.showDeleteError(this.fragment, this.message);
                return;
            case 2:
                ChatFragment$handleScanResult$2.showScanError(this.fragment, this.message);
                return;
            case 3:
                ChatFragment$markAsRead$1.showMarkReadError(this.fragment, this.message);
                return;
            case 4:
                ChatFragment$toggleDisturb$1.showToggleDisturbError(this.fragment, this.message);
                return;
            // Every kind outside 0–4 reports a toggleTop error.
            default:
                ChatFragment$toggleTop$1.showToggleTopError(this.fragment, this.message);
                return;
        }
    }
}
