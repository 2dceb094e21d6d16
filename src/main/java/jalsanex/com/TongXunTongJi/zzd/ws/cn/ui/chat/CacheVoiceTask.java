/*
 * Runnable that carries an activity, a message and a cached voice file, and on run hands all three
 * to one of four static callback helpers chosen by action. The two constructors take the same
 * values in a different argument order, and both store action as given, so that order changes
 * nothing about what runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import java.io.File;

public final class CacheVoiceTask implements Runnable {
    public final int action;
    public final ChatRoomActivity activity;
    public final UiChatMessage message;
    public final File file;

    public CacheVoiceTask(ChatRoomActivity chatRoomActivity, UiChatMessage uiChatMessage, File file, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
        this.message = uiChatMessage;
        this.file = file;
    }

    @Override
    public final void run() {
        // Actions 0 and 1 go to the background-cache callback; 2 and any other value, negatives
        // included, go to the download-and-cache callback.
        switch (this.action) {
            case 0:
                CacheVoiceInBackgroundCallback.updateItemVoicePath(this.activity, this.message, this.file);
                return;
            case 1:
                CacheVoiceInBackgroundCallback.saveVoiceToDatabase(this.activity, this.message, this.file);
                return;
            case 2:
                DownloadAndCacheVoiceCallback.updateItemVoicePath(this.activity, this.message, this.file);
                return;
            default:
                DownloadAndCacheVoiceCallback.saveVoiceToDatabase(this.activity, this.message, this.file);
                return;
        }
    }

    public CacheVoiceTask(ChatRoomActivity chatRoomActivity, File file, UiChatMessage uiChatMessage, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
        this.file = file;
        this.message = uiChatMessage;
    }
}
