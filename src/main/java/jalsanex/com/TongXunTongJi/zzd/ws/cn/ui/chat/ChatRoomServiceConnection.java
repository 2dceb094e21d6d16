/*
 * Binds ChatRoomActivity to MessageService. On connect, it stores the service taken from the local
 * binder, marks the activity bound and registers the activity's message listener so pushed
 * messages reach it. On disconnect, it unregisters that listener and clears both fields again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

public final class ChatRoomServiceConnection implements ServiceConnection {
    public final ChatRoomActivity activity;

    public ChatRoomServiceConnection(ChatRoomActivity chatRoomActivity) {
        this.activity = chatRoomActivity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: MessageService connected");
        // A binder of any other type yields null while isBound is still set true, so code reading
        // messageService has to null-check it.
        this.activity.messageService = iBinder instanceof MessageService.LocalBinder ? ((MessageService.LocalBinder) iBinder).getService() : null;
        this.activity.isBound = true;
        MessageService messageService = this.activity.messageService;
        if (messageService != null) {
            messageService.addMessageListener(this.activity.messageListener);
        }
        AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: Using real-time WebSocket push");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: MessageService disconnected");
        // The listener is removed before the reference is cleared, because once messageService is
        // null the service can no longer be reached to unregister it.
        MessageService messageService = this.activity.messageService;
        if (messageService != null) {
            messageService.removeMessageListener(this.activity.messageListener);
        }
        this.activity.messageService = null;
        this.activity.isBound = false;
    }
}
