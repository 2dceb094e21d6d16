package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 reports a blacklist load error. Any other value shows the removal result, both for
 * userId.
 */
public final class BlacklistTask implements Runnable {
    public final int kind;
    public final BlacklistActivity activity;
    public final String userId;

    public BlacklistTask(BlacklistActivity blacklistActivity, String str, int i) {
        this.kind = i;
        this.activity = blacklistActivity;
        this.userId = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BlacklistActivity$loadBlacklist$1.showLoadError(this.activity, this.userId);
                return;
            default:
                BlacklistActivity$removeFromBlacklist$1.showRemoveResult(this.activity, this.userId);
                return;
        }
    }
}
