/*
 * Click listener for the group announcement screen that routes by action: 0 undoes, 1 cancels, 2
 * redoes, 3 switches to edit mode, and 4 or any other value saves. Because the default saves, an
 * unexpected action triggers a save rather than doing nothing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupAnnouncementClickListener implements View.OnClickListener {
    public final int action;
    public final GroupAnnouncementActivity activity;

    public GroupAnnouncementClickListener(GroupAnnouncementActivity groupAnnouncementActivity, int action) {
        this.action = action;
        this.activity = groupAnnouncementActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.performUndo();
                return;
            case 1:
                this.activity.onCancelClick();
                return;
            case 2:
                this.activity.performRedo();
                return;
            case 3:
                this.activity.switchToEditMode();
                return;
            default:
                this.activity.saveAnnouncement();
                return;
        }
    }
}
