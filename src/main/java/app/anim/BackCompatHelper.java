/*
 * Static one-call wrappers around platform methods from newer SDK levels, so that callers can keep
 * each call behind a version check.
 */
package app.anim;

import android.content.Intent;
import android.webkit.WebSettings;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import config.PageConfig;

import java.io.Serializable;

public abstract class BackCompatHelper {

    /**
     * This is a plain cast, so an object that is not an OnBackInvokedCallback throws
     * ClassCastException.
     */
    public static OnBackInvokedCallback asBackInvokedCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    public static Serializable getPageConfigExtra(Intent intent) {
        return intent.getSerializableExtra("extra_page_config", PageConfig.class);
    }

    public static void disableAlgorithmicDarkening(WebSettings settings) {
        settings.setAlgorithmicDarkeningAllowed(false);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokedCallbackAdapter onBackInvokedCallbackAdapter) {
        // The first argument is the dispatcher priority, which is fixed at 1000000 for every
        // callback registered here.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, onBackInvokedCallbackAdapter);
    }
}
