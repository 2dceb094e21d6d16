package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Carries a target's id, name and avatar to one of two loadSingleChatData handlers.
 */
public final class ChatDetailLoadTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final int targetId;
    public final String targetName;
    public final String targetAvatar;

    /**
     * Putting the id before the strings selects action 1.
     */
    public ChatDetailLoadTask(ChatDetailActivity chatDetailActivity, int id, String str, String str2) {
        this.action = 1;
        this.activity = chatDetailActivity;
        this.targetId = id;
        this.targetName = str;
        this.targetAvatar = str2;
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
     * Putting the id after the strings selects action 0. The overload used, not an argument, picks
     * the handler.
     */
    public ChatDetailLoadTask(ChatDetailActivity chatDetailActivity, String str, String str2, int id) {
        this.action = 0;
        this.activity = chatDetailActivity;
        this.targetName = str;
        this.targetAvatar = str2;
        this.targetId = id;
    }
}
