package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 shows the submitting label and 1 runs the submit success handler. Any other value closes
 * the screen after a success.
 */
public final class FeedbackTask implements Runnable {
    public final int kind;
    public final FeedbackActivity activity;

    public FeedbackTask(FeedbackActivity feedbackActivity, int kind) {
        this.kind = kind;
        this.activity = feedbackActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.showSubmittingLabel();
                return;
            case 1:
                this.activity.onSubmitSuccess();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
