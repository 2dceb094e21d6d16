/*
 * Runnable that hands url to AgreementActivity: kinds 0 and 2 pass it to loadHtml, while 1 and any
 * other value pass it to showError. The same field therefore carries either what is loaded or the
 * text shown as an error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

public final class AgreementLoadTask implements Runnable {
    public final int kind;
    public final AgreementActivity activity;
    public final String url;

    public AgreementLoadTask(AgreementActivity agreementActivity, String url, int kind) {
        this.kind = kind;
        this.activity = agreementActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.loadHtml(this.url);
                return;
            case 1:
                this.activity.showError(this.url);
                return;
            case 2:
                this.activity.loadHtml(this.url);
                return;
            default:
                this.activity.showError(this.url);
                return;
        }
    }
}
