/*
 * Runs one avatar diagnostics job as a Runnable, handing a stored Kotlin function through as the
 * result callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.Context;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AvatarDiagnosticsTask implements Runnable {
    public final int action;
    public final Context context;
    public final Function function;

    public AvatarDiagnosticsTask(Context context, Function function, int action) {
        this.action = action;
        this.context = context;
        this.function = function;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action 0 clears all caches and needs function to be a Function2. Any other value runs
        // diagnose and needs a Function1, otherwise the cast throws ClassCastException.
        switch (this.action) {
            case 0:
                AvatarDiagnostics.INSTANCE.clearAllCaches(this.context, (Function2) this.function);
                return;
            default:
                AvatarDiagnostics.INSTANCE.diagnose(this.context, (Function1) this.function);
                return;
        }
    }
}
