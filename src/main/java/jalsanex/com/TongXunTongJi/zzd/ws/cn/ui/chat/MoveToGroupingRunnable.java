/*
 * Delivers an error text to MoveToGroupingActivity as a Runnable. The action code chooses whether
 * it is shown as a load error or a create error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class MoveToGroupingRunnable implements Runnable {
    public final MoveToGroupingActivity activity;
    public final String text;
    public final int action;

    public MoveToGroupingRunnable(MoveToGroupingActivity moveToGroupingActivity, String text, int action) {
        this.action = action;
        this.activity = moveToGroupingActivity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Code 0 reports a load error. Every other code, including negatives, reports a create
        // error.
        switch (this.action) {
            case 0:
                this.activity.showLoadError(this.text);
                break;
            default:
                this.activity.showCreateError(this.text);
                break;
        }
    }
}
