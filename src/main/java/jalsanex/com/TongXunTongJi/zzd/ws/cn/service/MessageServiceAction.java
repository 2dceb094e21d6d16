package jalsanex.com.TongXunTongJi.zzd.ws.cn.service;

/**
 * Runnable that dispatches to one of several MessageService handlers, chosen by an int code.
 */
public final class MessageServiceAction implements Runnable {

    public final int action;
    public final MessageService service;

    public MessageServiceAction(MessageService service, int action) {
        this.action = action;
        this.service = service;
    }

    // Runs the service task selected by the action code
    @Override
    public final void run() {
        // Codes 0 to 3 are matched explicitly. Any other value, not only 4, runs the screen-on
        // pull.
        switch (this.action) {
            case 0:
                this.service.runReconnect();
                return;
            case 1:
                this.service.runDelayedSessionsUpdate();
                return;
            case 2:
                this.service.onNetworkAvailableConnect();
                return;
            case 3:
                this.service.rebuildWebSocket();
                return;
            default:
                this.service.pullMissedMessagesOnScreenOn();
                return;
        }
    }
}
