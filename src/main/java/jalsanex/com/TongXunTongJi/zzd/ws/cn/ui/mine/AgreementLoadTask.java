package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 and 1 show content or an error through the first loadData callback. Kind 2 shows content
 * through the second, and 3 or any other value shows its error.
 */
public final class AgreementLoadTask implements Runnable {
    public final int kind;
    public final AgreementActivity activity;
    public final String url;

    public AgreementLoadTask(AgreementActivity agreementActivity, String str, int i) {
        this.kind = i;
        this.activity = agreementActivity;
        this.url = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AgreementActivity$loadData$1.showContent(this.activity, this.url);
                return;
            case 1:
                AgreementActivity$loadData$1.showError(this.activity, this.url);
                return;
            case 2:
                AgreementActivity$loadData$2.showContent(this.activity, this.url);
                return;
            default:
                AgreementActivity$loadData$2.showError(this.activity, this.url);
                return;
        }
    }
}
