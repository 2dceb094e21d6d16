/*
 * Posts a text message to GroupInfoActivity as a Runnable. Every case, including the default,
 * calls GroupInfoActivity.showMessage with the stored text, so the action code does not change
 * what runs. Any code value, including negatives or values above 7, shows the same message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupInfoTaskRunnable implements Runnable {
    public final GroupInfoActivity activity;
    public final String text;
    public final int action;

    public GroupInfoTaskRunnable(GroupInfoActivity groupInfoActivity, String text, int action) {
        this.action = action;
        this.activity = groupInfoActivity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cases 0 through 7 and the default have identical bodies. Giving one code different
        // behaviour means editing only that case's body and leaving the others unchanged.
        switch (this.action) {
            case 0:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 1:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 2:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 3:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 4:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 5:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 6:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            case 7:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
            default:
                GroupInfoActivity.showMessage(this.activity, this.text);
                break;
        }
    }
}
