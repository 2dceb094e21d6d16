package jalsanex.com.TongXunTongJi.zzd.ws.cn.service;

/**
 * Runnable that dispatches to one of several MessageService handlers, chosen by an int code.
 */
public final class MessageServiceAction implements Runnable {

    public final int action;
    public final MessageService service;

    public MessageServiceAction(MessageService service, int i) {
        this.action = i;
        this.service = service;
    }

    // Runs the service task selected by the action code
    @Override
    public final void run() {
        // Codes 0 to 3 are matched explicitly. Any other value, not only 4, runs the screen-change
        // handler.
        switch (this.action) {
            case 0:
                MessageService.runScheduledTask(this.service);
                return;
            case 1:
                MessageService.runDelayedTask(this.service);
                return;
            case 2:
                MessageService$registerNetworkCallback$1.handleNetworkAvailable(this.service);
                return;
            case 3:
                MessageService$registerNetworkCallback$1.handleNetworkLost(this.service);
                return;
            default:
                MessageService$registerScreenReceiver$1.handleScreenChange(this.service);
                return;
        }
    }
}
