package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * String task for FriendProfileEditActivity. Kind 0 stores name (the new remark) in the local
 * cache, 1 shows the remark update error, and any other value the description update error.
 */
public final class FriendProfileTaskRunnable implements Runnable {
    public final int kind;
    public final FriendProfileEditActivity activity;
    public final String name;

    public FriendProfileTaskRunnable(FriendProfileEditActivity friendProfileEditActivity, String name, int kind) {
        this.kind = kind;
        this.activity = friendProfileEditActivity;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.saveLocalCache(this.name);
                return;
            case 1:
                this.activity.onRemarkUpdateError(this.name);
                return;
            default:
                this.activity.onDescribeUpdateError(this.name);
                return;
        }
    }
}
