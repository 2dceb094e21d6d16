/*
 * Routes clicks to DocPreviewActivity by a fixed action code. Code 0 closes the screen, and any
 * other code opens the document with an external app.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class DocPreviewClickListener implements View.OnClickListener {
    public final DocPreviewActivity activity;
    public final int action;

    public DocPreviewClickListener(DocPreviewActivity docPreviewActivity, int action) {
        this.action = action;
        this.activity = docPreviewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.openWithExternalApp();
                break;
        }
    }
}
