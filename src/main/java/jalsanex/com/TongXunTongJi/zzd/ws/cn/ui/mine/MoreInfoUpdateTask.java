/*
 * Carries one result string back to MoreInfoActivity as a Runnable, so the activity method can run
 * later. The action code picks which method receives the value. The two constructors differ only
 * in argument order and store the same three fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

public final class MoreInfoUpdateTask implements Runnable {
    public final MoreInfoActivity activity;
    public final int action;
    public final String value;

    public MoreInfoUpdateTask(MoreInfoActivity moreInfoActivity, String value, int action) {
        this.action = action;
        this.activity = moreInfoActivity;
        this.value = value;
    }

    public MoreInfoUpdateTask(String value, MoreInfoActivity moreInfoActivity, int action) {
        this.action = action;
        this.value = value;
        this.activity = moreInfoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action 0 applies a sex result and 2 applies a signature result. Action 1, or any other
        // value, shows the value as an update error.
        switch (this.action) {
            case 0:
                this.activity.applySexResult(this.value);
                return;
            case 1:
                this.activity.showUpdateError(this.value);
                return;
            case 2:
                this.activity.applySignatureResult(this.value);
                return;
            default:
                this.activity.showUpdateError(this.value);
                return;
        }
    }
}
