/*
 * Wraps a badge count update as a Runnable so it can run later, with the action choosing the
 * update path.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.Context;

public final class BadgeUpdateTask implements Runnable {
    public final int action;
    public final Context context;
    public final int count;

    public BadgeUpdateTask(Context context, int count, int action) {
        this.action = action;
        this.context = context;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action 0 runs the Huawei badge retry and any other value runs the general update, both
        // with the stored count.
        switch (this.action) {
            case 0:
                BadgeManager.runHuaweiBadgeRetry(this.context, this.count);
                return;
            default:
                BadgeManager.performBadgeUpdate(this.context, this.count);
                return;
        }
    }
}
