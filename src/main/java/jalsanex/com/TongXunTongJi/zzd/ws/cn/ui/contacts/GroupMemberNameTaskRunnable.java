/*
 * Deferred load-error report for GroupMemberSelectActivity. All four branches, including the
 * default, call showLoadError with the stored message, so the kind passed at construction does not
 * change what run() does.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

public final class GroupMemberNameTaskRunnable implements Runnable {
    public final int kind;
    public final GroupMemberSelectActivity activity;
    /**
     * Passed unchanged to showLoadError; a null here reaches that method as null.
     */
    public final String message;

    public GroupMemberNameTaskRunnable(GroupMemberSelectActivity groupMemberSelectActivity, String message, int kind) {
        this.kind = kind;
        this.activity = groupMemberSelectActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.showLoadError(this.message);
                return;
            case 1:
                this.activity.showLoadError(this.message);
                return;
            case 2:
                this.activity.showLoadError(this.message);
                return;
            default:
                this.activity.showLoadError(this.message);
                return;
        }
    }
}
