/*
 * Runnable that plays a voice file for a message through ChatRoomActivity.playVoice. Both switch
 * branches make the same call with the same path and message, so the action value has no effect on
 * what runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatRoomPlayVoiceTask implements Runnable {
    public final int action;
    public final ChatRoomActivity activity;
    public final String voicePath;
    public final UiChatMessage message;

    public ChatRoomPlayVoiceTask(ChatRoomActivity chatRoomActivity, String voicePath, UiChatMessage uiChatMessage, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
        this.voicePath = voicePath;
        this.message = uiChatMessage;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.playVoice(this.voicePath, this.message);
                return;
            default:
                this.activity.playVoice(this.voicePath, this.message);
                return;
        }
    }
}
