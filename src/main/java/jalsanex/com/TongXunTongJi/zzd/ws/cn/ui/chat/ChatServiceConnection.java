/*
 * Links a ChatFragment to MessageService. On connection it stores the service obtained from the
 * LocalBinder, marks the fragment as bound and registers the fragment's messageListener with the
 * service. On disconnection it clears the service reference and the isBound flag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService;

public final class ChatServiceConnection implements ServiceConnection {

    public final ChatFragment fragment;

    public ChatServiceConnection(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of any other type gives a null service; isBound is still set to true below, but
        // no listener is added.
        MessageService.LocalBinder localBinder = iBinder instanceof MessageService.LocalBinder ? (MessageService.LocalBinder) iBinder : null;
        MessageService service = localBinder != null ? localBinder.getService() : null;
        ChatFragment fragment = this.fragment;
        fragment.messageService = service;
        fragment.isBound = true;
        MessageService boundService = fragment.messageService;
        if (boundService != null) {
            boundService.addMessageListener(fragment.messageListener);
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        ChatFragment fragment = this.fragment;
        // Only the fragment's references are cleared here; the listener is not removed from the
        // service.
        fragment.messageService = null;
        fragment.isBound = false;
    }
}
