/*
 * Packages one URL-based chat media job as a Runnable, pairing a context with the URL it acts on.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.Context;

public final class ChatMediaTask implements Runnable {
    public final int action;
    public final Context context;
    public final String url;

    public ChatMediaTask(Context context, String url, int action) {
        this.action = action;
        this.context = context;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action 0 downloads url through ChatMediaCache. Any other value invalidates the
        // OssUrlSigner cache entry for the same url.
        switch (this.action) {
            case 0:
                ChatMediaCache.downloadFile(this.context, this.url);
                return;
            default:
                OssUrlSigner.INSTANCE.invalidateCache(this.context, this.url);
                return;
        }
    }
}
