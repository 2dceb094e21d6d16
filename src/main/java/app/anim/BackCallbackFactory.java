/*
 * Supplies the dispatcher callback as a BackAnimationForwarder, which keeps this factory as its
 * owner so it can check registration.
 */
package app.anim;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory extends BackCallbackDelegate {
    @Override
    public final OnBackInvokedCallback createOnBackInvokedCallback(BackHandler callback) {
        return new BackAnimationForwarder(this, callback);
    }
}
