/*
 * Logs failed avatar image loads through AppLogger and never changes how Glide handles the
 * request. Both onLoadFailed branches build the same message from the stored url, a description of
 * the model, the first-resource flag and the joined root-cause messages. They differ only in the
 * message text and in the mapper used to format each cause. Returning false from both callbacks
 * leaves Glide to apply its own error handling and to set the loaded drawable on the target.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.graphics.drawable.Drawable;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Avatar load listener. Kind 0 logs the first load, and any other kind logs the load after user
 * info. Neither changes the outcome.
 */
public final class GlideAvatarListener implements RequestListener<Drawable> {
    public final int kind;
    public final String url;

    public GlideAvatarListener(String url, int kind) {
        this.kind = kind;
        this.url = url;
    }

    @Override
    public final boolean onLoadFailed(GlideException exception, Object obj, Target<Drawable> target, boolean isFirstResource) {
        switch (this.kind) {
            case 0: {
                String model;
                // A GlideUrl model is described by its URL string and anything else by toString. A
                // missing model is logged as "null".
                if (obj instanceof GlideUrl) {
                    model = ((GlideUrl) obj).toStringUrl();
                } else if (obj != null) {
                    model = obj.toString();
                    if (model == null) {
                        model = "null";
                    }
                } else {
                    model = "null";
                }
                // Join the root causes; fall back to the exception message
                String rootCauses = null;
                if (exception != null) {
                    ArrayList list = new ArrayList();
                    list.addAll(exception.getRootCauses());
                    // Root causes are joined with " | " and a limit of -1, which means no
                    // truncation, so the "..." marker never appears; two causes give "a | b". An
                    // exception with no root causes yields an empty string, which is not null and
                    // so skips the message fallback below.
                    rootCauses = CollectionsKt.joinToString(list, " | ", "", "", -1, "...", RootCauseFormatter.messageMapper);
                }
                // "unknown" is used only when no joined causes were produced and there is no
                // exception message either.
                if (rootCauses == null && (exception == null || (rootCauses = exception.getMessage()) == null)) {
                    rootCauses = "unknown";
                }
                // The exception itself, which may be null, is passed as the third argument
                // alongside the text.
                AppLogger.INSTANCE.e("GlideAvatar", "Personal avatar load failed. url=" + this.url + " model=" + model + " first=" + isFirstResource + " rootCauses=" + rootCauses, exception);
                // Returning false lets Glide go on to its own failure handling, such as showing an
                // error drawable on the target.
                return false;
            }
            default: {
                String model;
                if (obj instanceof GlideUrl) {
                    model = ((GlideUrl) obj).toStringUrl();
                } else if (obj != null) {
                    model = obj.toString();
                    if (model == null) {
                        model = "null";
                    }
                } else {
                    model = "null";
                }
                String rootCauses = null;
                if (exception != null) {
                    ArrayList list = new ArrayList();
                    list.addAll(exception.getRootCauses());
                    // This is the same join as the first branch, except that each cause is
                    // formatted by messageMapperAlt.
                    rootCauses = CollectionsKt.joinToString(list, " | ", "", "", -1, "...", RootCauseFormatter.messageMapperAlt);
                }
                if (rootCauses == null && (exception == null || (rootCauses = exception.getMessage()) == null)) {
                    rootCauses = "unknown";
                }
                AppLogger.INSTANCE.e("GlideAvatar", "Personal avatar load failed(after user/info). url=" + this.url + " model=" + model + " first=" + isFirstResource + " rootCauses=" + rootCauses, exception);
                return false;
            }
        }
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Both branches ignore kind and return false, so Glide delivers the resource to the target
        // as usual.
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
