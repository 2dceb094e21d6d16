package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * String task for FriendProfileEditActivity. Kind 0 stores name in the local cache, 1 shows the
 * update message, and any other value shows the success message.
 */
public final class FriendProfileTaskRunnable implements Runnable {
    public final int kind;
    public final FriendProfileEditActivity activity;
    public final String name;

    public FriendProfileTaskRunnable(FriendProfileEditActivity friendProfileEditActivity, String str, int i) {
        this.kind = i;
        this.activity = friendProfileEditActivity;
        this.name = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FriendProfileEditActivity.saveLocalCache(this.activity, this.name);
                return;
            case 1:
                FriendProfileEditActivity$updateBoth$1.showMessage(this.activity, this.name);
                return;
            default:
                FriendProfileEditActivity$updateBoth$1$onSuccess$1.showMessage(this.activity, this.name);
                return;
        }
    }
}
