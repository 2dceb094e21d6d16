/*
 * Delivers an error text to TransferGroupOwnerActivity as a Runnable. The action code decides
 * whether it counts as a member-loading error or a transfer error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class TransferGroupOwnerRunnable implements Runnable {
    public final TransferGroupOwnerActivity activity;
    public final String text;
    public final int action;

    public TransferGroupOwnerRunnable(TransferGroupOwnerActivity transferGroupOwnerActivity, String text, int action) {
        this.action = action;
        this.activity = transferGroupOwnerActivity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Code 0 reports a member-loading error. Any other value reports a transfer error.
        switch (this.action) {
            case 0:
                this.activity.onLoadMembersError(this.text);
                break;
            default:
                this.activity.onTransferError(this.text);
                break;
        }
    }
}
