/*
 * Runnable that calls back into the friend profile activity for one step of the delete flow,
 * chosen by the constructor's mode.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

public final class FriendProfileActionTask implements Runnable {
    public final int mode;

    public FriendProfileActionTask(FriendProfileActivity friendProfileActivity, int mode) {
        this.mode = mode;
        this.activity = friendProfileActivity;
    }


    public final FriendProfileActivity activity;

    @Override
    public final void run() {
        // Mode 0 runs the local data deletion; any other mode reports delete success.
        switch (this.mode) {
            case 0:
                this.activity.runDeleteLocalData();
                return;
            default:
                this.activity.onDeleteSuccess();
                return;
        }
    }
}
