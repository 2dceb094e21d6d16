/*
 * Forwards each click on the group info page to one static handler on that page, chosen by the
 * action code fixed when the listener is built. The clicked view is passed through unchanged. The
 * listener keeps no other state, so each instance always calls the same handler.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * One listener type for the group info rows. Codes 0 to 13 are explicit, and any other value opens
 * the settings-row handler from the settings load callback.
 */
public final class GroupInfoClickListener implements View.OnClickListener {

    public final int action;

    public final GroupInfoActivity activity;

    /**
     * The code is not checked here, so any int is accepted, and values outside 0 to 13 all share
     * the default handler.
     */
    public GroupInfoClickListener(GroupInfoActivity groupInfoActivity, int action) {
        this.action = action;
        this.activity = groupInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its handler, so exactly one handler runs per click.
        switch (this.action) {
            case 0:
                GroupInfoActivity.onBackClicked(this.activity, view);
                return;
            case 1:
                GroupInfoActivity.onMembersClicked(this.activity, view);
                return;
            case 2:
                GroupInfoActivity.onGroupNameClicked(this.activity, view);
                return;
            case 3:
                GroupInfoActivity.onGroupNoticeClicked(this.activity, view);
                return;
            case 4:
                GroupInfoActivity.onQrCodeClicked(this.activity, view);
                return;
            case 5:
                GroupInfoActivity.onAddMemberClicked(this.activity, view);
                return;
            case 6:
                GroupInfoActivity.onMyNicknameClicked(this.activity, view);
                return;
            case 7:
                GroupInfoActivity.onSearchHistoryClicked(this.activity, view);
                return;
            case 8:
                GroupInfoActivity.onClearHistoryClicked(this.activity, view);
                return;
            case 9:
                GroupInfoActivity.onComplaintClicked(this.activity, view);
                return;
            case 10:
                GroupInfoActivity.onMoveToGroupingClicked(this.activity, view);
                return;
            case 11:
                GroupInfoActivity.onGroupManagementClicked(this.activity, view);
                return;
            case 12:
                GroupInfoActivity.onExitGroupClicked(this.activity, view);
                return;
            case 13:
                GroupInfoActivity.onMoreMembersClicked(this.activity, view);
                return;
            // This default catches every unlisted code, so a new row needs its own case before it.
            default:
                GroupInfoActivity.onSettingsRowClicked(this.activity, view);
                return;
        }
    }
}
