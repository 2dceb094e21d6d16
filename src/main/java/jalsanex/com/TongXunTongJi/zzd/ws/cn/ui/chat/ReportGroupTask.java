/*
 * Runnable for ReportGroupActivity: action 0 calls onReportSuccess, and any other action just
 * finishes the activity. It carries no data besides the activity and the action.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ReportGroupTask implements Runnable {
    public final int action;
    public final ReportGroupActivity activity;

    public ReportGroupTask(ReportGroupActivity reportGroupActivity, int action) {
        this.action = action;
        this.activity = reportGroupActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onReportSuccess();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
