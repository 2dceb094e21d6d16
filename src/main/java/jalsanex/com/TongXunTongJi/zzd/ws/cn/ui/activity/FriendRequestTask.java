/*
 * Wraps one step of the friend request detail page in a Runnable, so the step can be posted and
 * run later with the page instance fixed at construction. Each run calls one static handler on
 * that page, chosen by the stored action code.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

/**
 * Posts friend request page steps. The action code picks the step, and any code above 3 runs the
 * refuse-success handler.
 */
public final class FriendRequestTask implements Runnable {
    public final int action;
    public final FriendRequestDetailActivity activity;

    public FriendRequestTask(FriendRequestDetailActivity friendRequestDetailActivity, int action) {
        this.action = action;
        this.activity = friendRequestDetailActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Negative codes also fall to default, so every code outside 0 to 3 ends in
        // onRefuseSucceeded.
        switch (this.action) {
            case 0:
                FriendRequestDetailActivity.refreshRequestViews(this.activity);
                return;
            case 1:
                FriendRequestDetailActivity.showLoadFailed(this.activity);
                return;
            case 2:
                FriendRequestDetailActivity.finishPage(this.activity);
                return;
            case 3:
                FriendRequestDetailActivity.onAcceptSucceeded(this.activity);
                return;
            default:
                FriendRequestDetailActivity.onRefuseSucceeded(this.activity);
                return;
        }
    }
}
