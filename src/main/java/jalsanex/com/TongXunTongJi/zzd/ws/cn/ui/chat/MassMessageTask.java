/*
 * Runnable that reports an error string to MassMessageActivity, either as a send error or as a
 * grouping-list error. The order of the constructor's arguments fixes which one.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class MassMessageTask implements Runnable {
    public final int action;
    public final MassMessageActivity activity;
    public final String value;

    /**
     * With the activity first, action is 1, the grouping-list error; with the string first, action
     * is 0, the send error.
     */
    public MassMessageTask(MassMessageActivity massMessageActivity, String value) {
        this.action = 1;
        this.activity = massMessageActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onSendError(this.value);
                return;
            default:
                this.activity.onGroupingListError(this.value);
                return;
        }
    }

    public MassMessageTask(String value, MassMessageActivity massMessageActivity) {
        this.action = 0;
        this.value = value;
        this.activity = massMessageActivity;
    }
}
