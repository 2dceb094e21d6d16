/*
 * Network callback that, when a network becomes available, checks for cellular transport and
 * compares the activity's current default data subscription with the id it last stored. On a real
 * change it writes the new id into the activity's lastDataSubId field before calling
 * onDataSimChanged, so the activity and this callback share that field.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.SubscriptionManager;

/**
 * 蜂窝网络可用时检查默认数据卡是否变化，变化则通知页面。
 */
public final class LoginNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;
    public final LoginActivity activity;

    public LoginNetworkCallback(ConnectivityManager cm, LoginActivity activity) {
        this.connectivityManager = cm;
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        // Capabilities can be null; such networks, like non-cellular ones, are ignored.
        final NetworkCapabilities caps = this.connectivityManager.getNetworkCapabilities(network);
        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            int subId = this.activity.getDefaultDataSubId();
            // A change counts only when the stored and the current id are both valid and differ.
            // For example, stored 1 and current 2 stores 2 and notifies, while a stored invalid id
            // with current 2 does nothing, since this callback never records a first id.
            if (this.activity.lastDataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
                    && subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
                    && subId != this.activity.lastDataSubId) {
                // The stored id is updated before the notification, so onDataSimChanged already
                // sees the new value.
                this.activity.lastDataSubId = subId;
                this.activity.onDataSimChanged();
            }
        }
    }
}
