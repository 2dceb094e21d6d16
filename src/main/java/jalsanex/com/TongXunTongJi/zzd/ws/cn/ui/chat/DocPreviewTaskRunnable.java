/*
 * Carries text and a DocType to DocPreviewActivity as a Runnable. The action code picks between
 * downloading and previewing, and loading the document fragment directly.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import com.seapeak.docviewer.DocType;

public final class DocPreviewTaskRunnable implements Runnable {
    public final DocPreviewActivity activity;
    public final String text;
    public final DocType docType;
    public final int action;

    public DocPreviewTaskRunnable(DocPreviewActivity docPreviewActivity, String text, DocType docType, int action) {
        this.action = action;
        this.activity = docPreviewActivity;
        this.text = text;
        this.docType = docType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Code 0 runs runDownloadAndPreview. Every other code passes the same text and DocType to
        // loadDocFragment, so an unexpected code skips any download step.
        switch (this.action) {
            case 0:
                this.activity.runDownloadAndPreview(this.text, this.docType);
                break;
            default:
                DocType docType = this.docType;
                this.activity.loadDocFragment(this.text, docType);
                break;
        }
    }
}
