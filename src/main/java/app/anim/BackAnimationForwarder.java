/*
 * Adapts platform predictive-back callbacks to a BackHandler and wraps each BackEvent in a
 * BackEventCompat. Start, progress and cancel reach the handler only while the owning factory's
 * registeredCallback is non-null, but invoke is always forwarded.
 */
package app.anim;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import androidx.activity.BackEventCompat;

public final class BackAnimationForwarder implements OnBackAnimationCallback {

    public final BackCallbackFactory owner;
    public final BackHandler callback;

    public BackAnimationForwarder(BackCallbackFactory callbackFactory, BackHandler callback) {
        this.owner = callbackFactory;
        this.callback = callback;
    }

    /**
     * This is skipped once the owner has cleared registeredCallback, so a handler that is no
     * longer registered gets no late cancel.
     */
    public final void onBackCancelled() {
        if (this.owner.registeredCallback != null) {
            this.callback.handleBackCancelled();
        }
    }

    public final void onBackInvoked() {
        this.callback.handleBackInvoked();
    }

    public final void onBackProgressed(BackEvent backEvent) {
        if (this.owner.registeredCallback != null) {
            this.callback.handleBackProgress(new BackEventCompat(backEvent));
        }
    }

    public final void onBackStarted(BackEvent backEvent) {
        if (this.owner.registeredCallback != null) {
            this.callback.handleBackStarted(new BackEventCompat(backEvent));
        }
    }
}
