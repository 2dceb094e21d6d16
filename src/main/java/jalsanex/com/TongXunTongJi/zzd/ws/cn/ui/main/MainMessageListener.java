/*
 * Handles MessageService events for MainActivity by refreshing its badge. A new message makes the
 * activity query the service again. A sessions update passes the new list straight to updateBadge.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;


import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

import java.util.List;

public final class MainMessageListener implements MessageService.OnNewMessageListener {
    public final MainActivity activity;

    public MainMessageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNewMessage(int chatId, String content, List list) {
        AppLogger.INSTANCE.d("A1a1", "MainActivity.messageListener.onNewMessage: chatId=" + chatId);
        this.activity.updateBadgeFromService();
    }

    @Override
    public final void onSessionsUpdated(List list) {
        AppLogger.INSTANCE.d("A1a1", "MainActivity.messageListener.onSessionsUpdated: sessions.size=" + list.size());
        MainActivity activity = this.activity;
        // updateBadge is posted through runOnUiThread with the received list. onNewMessage, by
        // contrast, calls updateBadgeFromService directly on whatever thread invoked it.
        activity.runOnUiThread(() -> activity.updateBadge(list));
    }
}
