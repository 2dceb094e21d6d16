/*
 * Links MainActivity to MessageService through the activity's own fields: messageService, isBound
 * and messageListener are the state both callbacks write. On connect it stores the service, marks
 * the activity bound, registers the listener and refreshes the badge. On disconnect it unregisters
 * that same listener and clears both fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService;

public final class MainServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder that is not a MessageService.LocalBinder yields a null service. isBound is
        // still set to true below in that case.
        boolean isLocalBinder = iBinder instanceof MessageService.LocalBinder;
        MessageService.LocalBinder localBinder;
        if (isLocalBinder) {
            localBinder = (MessageService.LocalBinder) iBinder;
        } else {
            localBinder = null;
        }
        MessageService service = localBinder != null ? localBinder.getService() : null;
        MainActivity mainActivity = this.activity;
        mainActivity.messageService = service;
        mainActivity.isBound = true;
        MessageService messageService = mainActivity.messageService;
        if (messageService != null) {
            // This must be the same instance removed in onServiceDisconnected, so messageListener
            // should not be replaced while bound.
            messageService.addMessageListener(mainActivity.messageListener);
        }
        // Runs even when the service is null, so updateBadgeFromService has to cope with a missing
        // service.
        mainActivity.updateBadgeFromService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        MainActivity mainActivity = this.activity;
        MessageService messageService = mainActivity.messageService;
        if (messageService != null) {
            messageService.removeMessageListener(mainActivity.messageListener);
        }
        mainActivity.messageService = null;
        mainActivity.isBound = false;
    }
}
