/*
 * Runnable that reports the outcome of saving a friend description back to the edit activity,
 * picking the success or error callback from a mode fixed at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

public final class EditFriendDescribeTask implements Runnable {
    public final int mode;

    public EditFriendDescribeTask(EditFriendDescribeActivity editFriendDescribeActivity, String text, int mode) {
        this.mode = mode;
        this.activity = editFriendDescribeActivity;
        this.text = text;
    }


    public final EditFriendDescribeActivity activity;

    public final String text;

    @Override
    public final void run() {
        // Mode 0 means success; every other value, negative ones included, passes the text to
        // onSaveError.
        switch (this.mode) {
            case 0:
                this.activity.onSaveSuccess(this.text);
                return;
            default:
                this.activity.onSaveError(this.text);
                return;
        }
    }
}
