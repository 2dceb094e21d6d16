/*
 * Lets the complaint form post either a submit button refresh or its end-of-submit handling as a
 * Runnable, with the form fixed at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Action 0 refreshes the submit button, and every other code runs the submit-finished handler.
 */
public final class ComplaintSubmitRunnable implements Runnable {

    public final int action;
    public final ComplaintFormActivity activity;

    public ComplaintSubmitRunnable(ComplaintFormActivity complaintFormActivity, int action) {
        this.action = action;
        this.activity = complaintFormActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.updateSubmitButton();
                return;
            // Negative codes also reach onSubmitFinished, not only 1.
            default:
                this.activity.onSubmitFinished();
                return;
        }
    }
}
