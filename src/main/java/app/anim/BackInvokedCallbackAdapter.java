/*
 * Lets one OnBackInvokedCallback class run any of four kinds of back action, chosen by the kind
 * passed at construction.
 */
package app.anim;

import android.window.OnBackInvokedCallback;

import delegate.ActivityDelegate;

import kotlin.jvm.functions.Function0;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {

    public final int kind;
    public final Object target;

    public BackInvokedCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onBackInvoked() {
        // target must match kind: 0 needs a BackHandler, 1 a Function0, 2 an ActivityDelegate and
        // any other value a Runnable. A mismatch throws ClassCastException.
        switch (kind) {
            case 0: ((BackHandler) target).handleBackInvoked(); return;
            case 1: ((Function0) target).invoke(); return;
            case 2: ((ActivityDelegate) target).handleBack(); return;
            default: ((Runnable) target).run(); return;
        }
    }
}
