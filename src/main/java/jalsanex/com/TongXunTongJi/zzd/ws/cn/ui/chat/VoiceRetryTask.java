/*
 * Runnable with two uses chosen by kind. Kind 0 retries voice-to-text for a message with one fewer
 * retry left. Any other kind casts the activity to GroupChatActivity and reports a group member
 * cache miss with the two ints.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class VoiceRetryTask implements Runnable {
    public final int kind;
    public final ChatRoomActivity activity;
    public final int messageId;
    public final int retryCount;

    public VoiceRetryTask(ChatRoomActivity activity, int messageId, int retryCount, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.messageId = messageId;
        this.retryCount = retryCount;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            ((GroupChatActivity) this.activity).onGroupMemberCacheMiss(this.messageId, this.retryCount);
        } else {
            // Decrementing here counts the retries down. For example, a task built with 3 requests
            // the retry with 2.
            this.activity.requestVoiceToTextWithRetry(this.messageId, this.retryCount - 1);
        }
    }
}
