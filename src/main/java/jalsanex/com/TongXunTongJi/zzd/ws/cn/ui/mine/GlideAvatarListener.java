package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Avatar load listener. Kind 0 logs the first load, and any other kind logs the load after user
 * info. Neither changes the outcome.
 */
public final class GlideAvatarListener implements b1.f_2 {
    public final int kind;
    public final String url;

    public GlideAvatarListener(String str, int i) {
        this.kind = i;
        this.url = str;
    }

    @Override
    public final boolean onLoadFailed(M0.w_2 exception, Object obj, c1.h target, boolean isFirstResource) {
        switch (this.kind) {
            case 0: {
                String model;
                // A Q0.g_2 model is described by its d() value and anything else by toString. A
                // missing model is logged as "null".
                if (obj instanceof Q0.g_2) {
                    model = ((Q0.g_2) obj).d();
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
                    M0.w_2.a(exception, list);
                    rootCauses = CollectionsKt.l(list, " | ", null, null, RootCauseFormatter.messageMapper, 30);
                }
                // "unknown" is used only when no joined causes were produced and there is no
                // exception message either.
                if (rootCauses == null && (exception == null || (rootCauses = exception.getMessage()) == null)) {
                    rootCauses = "unknown";
                }
                AppLogger.INSTANCE.e("GlideAvatar", "Personal avatar load failed. url=" + this.url + " model=" + model + " first=" + isFirstResource + " rootCauses=" + rootCauses, exception);
                return false;
            }
            default: {
                String model;
                if (obj instanceof Q0.g_2) {
                    model = ((Q0.g_2) obj).d();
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
                    M0.w_2.a(exception, list);
                    rootCauses = CollectionsKt.l(list, " | ", null, null, RootCauseFormatter.messageMapperAlt, 30);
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
    public final boolean onResourceReady(Object obj, Object obj2, c1.h target, K0.a_2 dataSource, boolean isFirstResource) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
