/*
 * Runnable that passes a chat target's id, name and avatar to ChatDetailActivity, either to load
 * or to show the single-chat member. The constructor that is used fixes which one, not an
 * argument.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatDetailLoadTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final int targetId;
    public final String targetName;
    public final String targetAvatar;

    /**
     * With the int first in the argument list, action is 1, so run shows the member.
     */
    public ChatDetailLoadTask(ChatDetailActivity chatDetailActivity, int id, String targetName, String targetAvatar) {
        this.action = 1;
        this.activity = chatDetailActivity;
        this.targetId = id;
        this.targetName = targetName;
        this.targetAvatar = targetAvatar;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.loadSingleChatMember(this.targetId, this.targetName, this.targetAvatar);
                return;
            default:
                this.activity.showSingleChatMember(this.targetId, this.targetName, this.targetAvatar);
                return;
        }
    }

    /**
     * With the int last in the argument list, action is 0, so run loads the member.
     */
    public ChatDetailLoadTask(ChatDetailActivity chatDetailActivity, String targetName, String targetAvatar, int id) {
        this.action = 0;
        this.activity = chatDetailActivity;
        this.targetName = targetName;
        this.targetAvatar = targetAvatar;
        this.targetId = id;
    }
}
