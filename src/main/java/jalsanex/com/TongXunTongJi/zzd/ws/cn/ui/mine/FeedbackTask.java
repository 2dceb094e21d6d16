package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 runs the delayed task and 1 the submit success handler. Any other value runs the submit
 * failure handler.
 */
public final class FeedbackTask implements Runnable {
    public final int kind;
    public final FeedbackActivity activity;

    public FeedbackTask(FeedbackActivity feedbackActivity, int i) {
        this.kind = i;
        this.activity = feedbackActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FeedbackActivity.runDelayedTask(this.activity);
                return;
            case 1:
                FeedbackActivity$submitContent$2.onSubmitSucceeded(this.activity);
                return;
            default:
                FeedbackActivity$submitContent$2.onSubmitFailed(this.activity);
                return;
        }
    }
}
