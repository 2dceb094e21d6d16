/*
 * Runs one overlay step on GroupMemberSelectActivity whenever posted or executed. The final kind
 * makes every run call take the same branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * Overlay task for GroupMemberSelectActivity. Kind 0 calls hideOverlay; any other value calls
 * fadeOutOverlay.
 */
public final class GroupMemberTaskRunnable implements Runnable {
    public final int kind;
    public final GroupMemberSelectActivity activity;

    public GroupMemberTaskRunnable(GroupMemberSelectActivity groupMemberSelectActivity, int kind) {
        this.kind = kind;
        this.activity = groupMemberSelectActivity;
    }

    @Override
    public final void run() {
        // Only kind 0 reaches hideOverlay; every other int, negative values included, fades out.
        switch (this.kind) {
            case 0:
                this.activity.hideOverlay();
                return;
            default:
                this.activity.fadeOutOverlay();
                return;
        }
    }
}
