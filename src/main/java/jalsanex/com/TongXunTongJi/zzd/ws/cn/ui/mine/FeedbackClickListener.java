/*
 * Click listener for the feedback screen: kind 0 finishes the activity, 1 submits the feedback,
 * and any other value shows the image-picker rationale. FeedbackImageAdapter attaches kind 2 to
 * its add-image cell.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class FeedbackClickListener implements View.OnClickListener {
    public final int kind;
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity feedbackActivity, int kind) {
        this.kind = kind;
        this.activity = feedbackActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.submitFeedback();
                return;
            default:
                this.activity.showImagePickerRationale();
                return;
        }
    }
}
