package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Click listener for five GroupAnnouncementActivity views. Actions 0 to 3 pick a handler and any
 * other value runs the last one; each gets the clicked view.
 */
public final class GroupAnnouncementClickListener implements View.OnClickListener {
    public final int action;
    public final GroupAnnouncementActivity activity;

    public GroupAnnouncementClickListener(GroupAnnouncementActivity groupAnnouncementActivity, int i) {
        this.action = i;
        this.activity = groupAnnouncementActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GroupAnnouncementActivity.initViews$lambda$12(this.activity, view);
                return;
            case 1:
                GroupAnnouncementActivity.initViews$lambda$5$lambda$4(this.activity, view);
                return;
            case 2:
                GroupAnnouncementActivity.initViews$lambda$18$lambda$17(this.activity, view);
                return;
            case 3:
                GroupAnnouncementActivity.initViews$lambda$7$lambda$6(this.activity, view);
                return;
            default:
                GroupAnnouncementActivity.initViews$lambda$9$lambda$8(this.activity, view);
                return;
        }
    }
}
