/*
 * Runnable that hands an error message to the friend profile activity, for either a failed delete
 * or a failed user detail load.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

public final class FriendProfileStringTask implements Runnable {
    public final int mode;

    public FriendProfileStringTask(FriendProfileActivity friendProfileActivity, String text, int mode) {
        this.mode = mode;
        this.activity = friendProfileActivity;
        this.text = text;
    }


    public final FriendProfileActivity activity;

    public final String text;

    @Override
    public final void run() {
        // Mode 0 selects the delete error; every other mode is treated as a user detail load
        // error.
        switch (this.mode) {
            case 0:
                this.activity.onDeleteError(this.text);
                return;
            default:
                this.activity.onLoadUserDetailError(this.text);
                return;
        }
    }
}
