/*
 * Applies one stored int setting to the group info screen when run, through a static helper.
 * Branch 0 applies the disturb setting, branch 1 the order dispatch setting, and any other value
 * the top setting.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupInfoSettingTask implements Runnable {
    public final int branch;
    public final GroupInfoActivity activity;
    public final int value;

    public GroupInfoSettingTask(GroupInfoActivity activity, int value, int branch) {
        this.branch = branch;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                GroupInfoActivity.applyDisturbSetting(activity, value);
                return;
            case 1:
                GroupInfoActivity.applyOrderDispatchSetting(activity, value);
                return;
            default:
                GroupInfoActivity.applyTopSetting(activity, value);
                return;
        }
    }
}
