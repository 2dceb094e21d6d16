/*
 * Runnable that either loads HTML text into the protocol web activity or shows a load error with
 * that text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

public final class ProtocolWebTask implements Runnable {
    public final int mode;

    public ProtocolWebTask(ProtocolWebActivity protocolWebActivity, String text, int mode) {
        this.mode = mode;
        this.activity = protocolWebActivity;
        this.text = text;
    }


    public final ProtocolWebActivity activity;

    public final String text;

    @Override
    public final void run() {
        // Modes 0 and 2 load HTML and mode 1 shows an error; 3 and any other value outside 0 to 2
        // also fall to the error branch.
        switch (this.mode) {
            case 0:
                this.activity.loadHtml(this.text);
                return;
            case 1:
                this.activity.showLoadError(this.text);
                return;
            case 2:
                this.activity.loadHtml(this.text);
                return;
            default:
                this.activity.showLoadError(this.text);
                return;
        }
    }
}
