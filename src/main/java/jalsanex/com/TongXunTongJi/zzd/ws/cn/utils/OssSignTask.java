/*
 * Defers one OssUrlSigner call to a later run: forced or normal URL resolution that reports
 * through a callback, or saving a signed URL to the database cache. The constructor used fixes the
 * action, and extra holds whichever object that branch needs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class OssSignTask implements Runnable {
    public final int action;
    public final Context context;
    public final long expiry;
    public final String url;
    // Either the result callback or the signed URL, depending on the action.
    public final Object extra;

    // Each constructor signature selects a fixed action.
    public OssSignTask(Context context, long expiry, String url, String extra) {
        this.action = 2;
        this.context = context;
        this.expiry = expiry;
        this.url = url;
        this.extra = extra;
    }

    public OssSignTask(Context context, String url, long expiry, Function1 function1) {
        // Arguments ordered (String, long, Function1) select the forced resolve.
        this.action = 0;
        this.context = context;
        this.url = url;
        this.expiry = expiry;
        this.extra = function1;
    }

    public OssSignTask(Context context, String url, Function1 function1, long expiry) {
        // Putting the callback before expiry selects the normal resolve instead. The only
        // difference from the previous constructor is argument order.
        this.action = 1;
        this.context = context;
        this.url = url;
        this.extra = function1;
        this.expiry = expiry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The String-taking constructor stores action 2, which reaches the default branch.
        switch (this.action) {
            case 0:
                // Forced and normal resolution receive the same url, expiry and callback; only the
                // signer method differs.
                OssUrlSigner.INSTANCE.resolveUrlForced(this.context, this.url, this.expiry, (Function1) this.extra);
                return;
            case 1:
                OssUrlSigner.INSTANCE.resolveUrl(this.context, this.url, this.expiry, (Function1) this.extra);
                return;
            default:
                // extra is cast back to String here; it is the signed URL given as the fourth
                // constructor argument, saved along with url and expiry.
                OssUrlSigner.INSTANCE.saveToDatabaseCache(this.context, this.url, (String) this.extra, this.expiry);
                return;
        }
    }
}
