/*
 * Delivers the result of a nickname update, along with the nickname, to the activity. The
 * (activity, nickname) constructor reports success and the (nickname, activity) constructor
 * reports an error, so parameter order alone selects the branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class EditMyNicknameTask implements Runnable {
    public final int branch;
    public final EditMyNicknameActivity activity;
    public final String nickname;

    public EditMyNicknameTask(EditMyNicknameActivity activity, String nickname) {
        branch = 1;
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public final void run() {
        // Branch is only ever 0 or 1, as set by the two constructors.
        switch (branch) {
            case 0:
                {
                    String nickname = this.nickname;
                    activity.onNicknameUpdateError(nickname);
                    return;
                }
            default:
                activity.onNicknameUpdated(this.nickname);
                return;
        }
    }

    public EditMyNicknameTask(String nickname, EditMyNicknameActivity activity) {
        branch = 0;
        this.nickname = nickname;
        this.activity = activity;
    }
}
