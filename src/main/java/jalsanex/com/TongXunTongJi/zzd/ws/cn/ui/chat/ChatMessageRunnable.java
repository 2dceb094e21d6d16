package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage;

import java.util.List;

/**
 * subject and argument are untyped, and run casts them according to mode. Only the two
 * constructors pair the types correctly, so never set them another way. Mode 0 shows the stored
 * message in the chat room; mode 1 forwards index and count unchanged.
 */
public final class ChatMessageRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChatRoomActivity chatRoomActivity = (ChatRoomActivity)subject;
                LocalMessage message = (LocalMessage)argument;

                ChatRoomActivity.onLocalMessageInserted(chatRoomActivity, message);
                break;
            default:
                ((GroupListActivity)argument).applyGroupAvatars((List)subject, index, count);
                break;
        }
    }

    public final int mode;
    public final int index;
    public final int count;
    public final Object subject;
    public final Object argument;

    public ChatMessageRunnable(int index, int count, ChatRoomActivity activity, LocalMessage message) {
        this.mode = 0;
        this.index = index;
        this.count = count;
        this.subject = activity;
        this.argument = message;
    }

    public ChatMessageRunnable(List items, int index, int count, GroupListActivity activity) {
        this.mode = 1;
        this.subject = items;
        this.index = index;
        this.count = count;
        this.argument = activity;
    }
}
