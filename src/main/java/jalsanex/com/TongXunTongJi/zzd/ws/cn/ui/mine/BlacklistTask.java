package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 reports a blacklist load error. Any other value reports a removal error; userId holds
 * the error message.
 */
public final class BlacklistTask implements Runnable {
    public final int kind;
    public final BlacklistActivity activity;
    public final String userId;

    public BlacklistTask(BlacklistActivity blacklistActivity, String userId, int kind) {
        this.kind = kind;
        this.activity = blacklistActivity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.onLoadError(this.userId);
                return;
            default:
                this.activity.onRemoveError(this.userId);
                return;
        }
    }
}
