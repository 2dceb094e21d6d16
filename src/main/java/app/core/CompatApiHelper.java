/*
 * Static single-call wrappers for platform methods on WindowInsets.Builder,
 * AudioAttributes.Builder, MediaFormat, Window, WebSettings and CoordinatorLayout attribute
 * storage, so each can sit behind an SDK check. The inset setters change the builder passed in: a
 * caller gets it from newInsetsBuilder or copyInsetsBuilder, sets the insets it wants, then
 * builds.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebSettings;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CompatApiHelper {

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Starts from every inset of the given WindowInsets, so only the setters the caller applies
     * change anything. newInsetsBuilder starts empty instead.
     */
    public static WindowInsets.Builder copyInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void setAllowedCapturePolicy(AudioAttributes.Builder builder, int policy) {
        builder.setAllowedCapturePolicy(policy);
    }

    public static void removeCodecsString(MediaFormat format) {
        // Removes the "codecs-string" key from the format in place.
        format.removeKey("codecs-string");
    }

    /**
     * Both contrast helpers always pass false, which turns off the system's enforced contrast for
     * that bar.
     */
    public static void setNavigationBarContrastEnforced(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setForceDark(WebSettings settings) {
        settings.setForceDark(0);
    }

    public static void saveAttributeData(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray) {
        // Passes defStyleAttr 0 with a fixed style resource. saveAttributeDataWithStyle instead
        // takes the caller's defStyleAttr and passes style resource 0.
        layout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, 0, 2132018317);
    }

    public static void saveAttributeDataWithStyle(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr) {
        layout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, 0);
    }

    public static void setStatusBarContrastEnforced(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
