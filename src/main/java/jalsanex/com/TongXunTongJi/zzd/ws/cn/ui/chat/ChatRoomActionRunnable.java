/*
 * Defers one chat-message action as a Runnable. Codes 0 and 1 both append the message to
 * ChatRoomActivity, and any other code passes it to RecallMessageCallback.revokeInDatabase.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatRoomActionRunnable implements Runnable {
    public final ChatRoomActivity activity;
    public final UiChatMessage message;
    public final int action;

    public ChatRoomActionRunnable(ChatRoomActivity chatRoomActivity, UiChatMessage uiChatMessage, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
        this.message = uiChatMessage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // The single-element list is immutable, so adding to or removing from it inside
                // appendPushedMessages would throw UnsupportedOperationException.
                this.activity.appendPushedMessages(java.util.Collections.singletonList(this.message));
                break;
            case 1:
                this.activity.appendPushedMessages(java.util.Collections.singletonList(this.message));
                break;
            default:
                RecallMessageCallback.revokeInDatabase(this.activity, this.message);
                break;
        }
    }
}
