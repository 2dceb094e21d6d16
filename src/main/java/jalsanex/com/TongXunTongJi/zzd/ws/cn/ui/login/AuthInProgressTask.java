/*
 * Reports the failure code "AUTH_IN_PROGRESS" to the stored LoginCallback through onAuthFailure
 * each time the task runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

/**
 * Both modes report the same AUTH_IN_PROGRESS failure, so the mode value changes nothing.
 */
public final class AuthInProgressTask implements Runnable {
    public final int mode;

    public AuthInProgressTask(LoginCallback loginCallback, int mode) {
        this.mode = mode;
        this.host = loginCallback;
    }


    /**
     * Gets one onAuthFailure call per run, so posting the task twice reports the failure twice.
     */
    public final LoginCallback host;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.host.onAuthFailure("AUTH_IN_PROGRESS");
                return;
            default:
                this.host.onAuthFailure("AUTH_IN_PROGRESS");
                return;
        }
    }
}
