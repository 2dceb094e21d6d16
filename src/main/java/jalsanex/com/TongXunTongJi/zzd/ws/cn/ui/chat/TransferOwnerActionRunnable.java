/*
 * Runs one of two TransferGroupOwnerActivity steps as a Runnable. Code 0 handles the completed
 * ownership transfer, and any other code finishes the transfer.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class TransferOwnerActionRunnable implements Runnable {
    public final TransferGroupOwnerActivity activity;
    public final int action;

    public TransferOwnerActionRunnable(TransferGroupOwnerActivity transferGroupOwnerActivity, int action) {
        this.action = action;
        this.activity = transferGroupOwnerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onOwnerTransferred();
                break;
            default:
                this.activity.finishTransfer();
                break;
        }
    }
}
