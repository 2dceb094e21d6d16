/*
 * Runnable that shows one ChatFragment error, picked by kind, using the message captured at
 * construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatFragmentTask2 implements Runnable {
    public final int kind;
    public final ChatFragment fragment;
    public final String message;

    public ChatFragmentTask2(ChatFragment fragment, String message, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 4 map to the create-group, delete, scan, mark-read and do-not-disturb errors.
        // Any other value, not only 5, falls through to the pin-to-top error.
        switch (this.kind) {
            case 0:
                // Kind 0 goes through a static helper that takes the fragment, unlike the instance
                // calls below.
                ChatFragment.showCreateGroupError(this.fragment, this.message);
                return;
            case 1:
                this.fragment.showDeleteError(this.message);
                return;
            case 2:
                this.fragment.showScanError(this.message);
                return;
            case 3:
                this.fragment.showMarkReadError(this.message);
                return;
            case 4:
                this.fragment.showToggleDisturbError(this.message);
                return;
            default:
                this.fragment.showToggleTopError(this.message);
                return;
        }
    }
}
