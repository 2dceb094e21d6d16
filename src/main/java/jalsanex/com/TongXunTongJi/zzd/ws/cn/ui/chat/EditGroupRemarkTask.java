/*
 * Delivers the result of a group remark update, along with the remark text, to the activity. The
 * (activity, remark) constructor reports success and the (remark, activity) constructor reports an
 * error, so parameter order alone selects the branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class EditGroupRemarkTask implements Runnable {
    public final int branch;
    public final EditGroupRemarkActivity activity;
    public final String remark;

    public EditGroupRemarkTask(EditGroupRemarkActivity activity, String remark) {
        branch = 1;
        this.activity = activity;
        this.remark = remark;
    }

    @Override
    public final void run() {
        // Branch is only ever 0 or 1, as set by the two constructors.
        switch (branch) {
            case 0:
                {
                    String remark = this.remark;
                    activity.onRemarkUpdateError(remark);
                    return;
                }
            default:
                activity.onRemarkUpdated(this.remark);
                return;
        }
    }

    public EditGroupRemarkTask(String remark, EditGroupRemarkActivity activity) {
        branch = 0;
        this.remark = remark;
        this.activity = activity;
    }
}
