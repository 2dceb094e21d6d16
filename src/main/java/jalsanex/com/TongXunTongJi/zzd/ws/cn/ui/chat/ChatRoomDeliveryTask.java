/*
 * Carries one message's status details to the chat room activity and either saves or shows them
 * when run. The two constructors differ only in parameter order, and that order sets the branch:
 * (messageId, position, offset, key, limit) shows the status, and (position, key, messageId,
 * offset, limit) saves it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatRoomDeliveryTask implements Runnable {
    public final int branch;
    public final ChatRoomActivity activity;
    public final int messageId;
    /**
     * Boxed, so it can be null; it is passed on to the activity unchanged.
     */
    public final Integer position;
    public final int offset;
    public final String key;
    public final int limit;

    public ChatRoomDeliveryTask(ChatRoomActivity activity, int messageId, Integer position, int offset, String key, int limit) {
        branch = 1;
        this.activity = activity;
        this.messageId = messageId;
        this.position = position;
        this.offset = offset;
        this.key = key;
        this.limit = limit;
    }

    @Override
    public final void run() {
        // Both branches pass the arguments in the order key, limit, messageId, offset, position,
        // whichever constructor stored them.
        switch (branch) {
            case 0:
                {
                    ChatRoomActivity activity = this.activity;
                    String key = this.key;
                    activity.saveMessageStatus(key, limit, messageId, this.offset, this.position);
                    return;
                }
            default:
                {
                    Integer position = this.position;
                    int offset = this.offset;
                    this.activity.showMessageStatus(this.key, limit, messageId, offset, position);
                    return;
                }
        }
    }

    public ChatRoomDeliveryTask(ChatRoomActivity activity, Integer position, String key, int messageId, int offset, int limit) {
        branch = 0;
        this.activity = activity;
        this.position = position;
        this.key = key;
        this.messageId = messageId;
        this.offset = offset;
        this.limit = limit;
    }
}
