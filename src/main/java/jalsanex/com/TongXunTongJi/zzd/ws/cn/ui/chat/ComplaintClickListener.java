/*
 * Click listener shared by several buttons of ComplaintFormActivity, with one instance per button.
 * The kind fixed at construction picks the handler. Kinds 0 and 1 pass the activity and view to
 * static handlers, while other kinds ask the activity to show the image picker rationale.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class ComplaintClickListener implements View.OnClickListener {
    public final int kind;
    public final ComplaintFormActivity activity;

    public ComplaintClickListener(ComplaintFormActivity complaintFormActivity, int kind) {
        this.kind = kind;
        this.activity = complaintFormActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ComplaintFormActivity.onBackClick(this.activity, view);
                return;
            case 1:
                ComplaintFormActivity.onSubmitClick(this.activity, view);
                return;
            // Any kind other than 0 or 1, negatives included, lands here and ignores the clicked
            // view.
            default:
                this.activity.showImagePickerRationale();
                return;
        }
    }
}
