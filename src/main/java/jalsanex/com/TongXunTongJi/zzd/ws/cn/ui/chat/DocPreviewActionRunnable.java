/*
 * Packages one of three DocPreviewActivity error displays as a Runnable, chosen by the action code
 * given at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class DocPreviewActionRunnable implements Runnable {
    public final DocPreviewActivity activity;
    public final int action;

    public DocPreviewActionRunnable(DocPreviewActivity docPreviewActivity, int action) {
        this.action = action;
        this.activity = docPreviewActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Code 0 shows the local-missing error and 1 the empty-response error. Any other value,
        // including negatives, shows the empty-file error.
        switch (this.action) {
            case 0:
                this.activity.showLocalMissingError();
                break;
            case 1:
                this.activity.showEmptyResponseError();
                break;
            default:
                this.activity.showEmptyFileError();
                break;
        }
    }
}
