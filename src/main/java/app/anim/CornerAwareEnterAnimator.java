/*
 * Animates a view back to its resting scale and translation and measures the display's
 * rounded-corner radius around it. The corner radius is computed on first request and then cached
 * in cachedCornerRadius for all later calls.
 */
package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

import listeners.ViewAnimatorListener;

public final class CornerAwareEnterAnimator extends ViewAnimationBase {

    public final float offsetXDimen;
    public final float offsetYDimen;
    public Rect initialBounds;
    public Rect finalBounds;
    public float offsetValue;
    public Integer cachedCornerRadius;

    public CornerAwareEnterAnimator(View view) {
        super(view);
        Resources res = view.getResources();
        this.offsetXDimen = res.getDimension(2131165396);
        this.offsetYDimen = res.getDimension(2131165395);
    }

    /**
     * Builds a set that plays four animators at once, driving scale X/Y to 1 and translation X/Y
     * to 0. Each animator lists only an end value, so it starts from whatever the view shows at
     * start time.
     */
    public final AnimatorSet createExitAnimator(View targetView) {
        AnimatorSet animatorSet = new AnimatorSet();
        Property scaleXProperty = View.SCALE_X;
        float[] scaleXValues = new float[]{1.0f};

        Property scaleYProperty = View.SCALE_Y;
        float[] scaleYValues = new float[]{1.0f};

        Property translationXProperty = View.TRANSLATION_X;
        float[] translationXValues = new float[]{0.0f};

        Property translationYProperty = View.TRANSLATION_Y;
        float[] translationYValues = new float[]{0.0f};

        View currentView = this.view;
        animatorSet.playTogether(ObjectAnimator.ofFloat(currentView, scaleXProperty, scaleXValues), ObjectAnimator.ofFloat(currentView, scaleYProperty, scaleYValues), ObjectAnimator.ofFloat(currentView, translationXProperty, translationXValues), ObjectAnimator.ofFloat(currentView, translationYProperty, translationYValues));
        // The listener receives targetView together with kind 3, and the set is returned without
        // being started.
        animatorSet.addListener(new ViewAnimatorListener(3, targetView));
        return animatorSet;
    }

    public final int getCornerRadius() {
        // A null cache means the radius has not been measured yet. Once it is set it is never
        // recomputed, so moving the view later does not change it.
        if (this.cachedCornerRadius == null) {
            int[] location = new int[2];
            View currentView = this.view;
            currentView.getLocationOnScreen(location);
            int maxRadius = 0;
            // Rounded corners are read only when the view's top is at screen y 0 and the SDK is 31
            // or later. In every other case the result is 0.
            if (location[1] == 0 && Build.VERSION.SDK_INT >= 31) {
                WindowInsets insets = currentView.getRootWindowInsets();
                if (insets != null) {
                    RoundedCorner topLeftRoundedCorner = insets.getRoundedCorner(0);
                    RoundedCorner topRightRoundedCorner = insets.getRoundedCorner(1);
                    RoundedCorner bottomLeftRoundedCorner = insets.getRoundedCorner(3);
                    RoundedCorner bottomRightRoundedCorner = insets.getRoundedCorner(2);
                    // A missing corner yields null and counts as radius 0.
                    int topLeftRadiusValue = topLeftRoundedCorner != null ? topLeftRoundedCorner.getRadius() : 0;
                    int topRightRadiusValue = topRightRoundedCorner != null ? topRightRoundedCorner.getRadius() : 0;
                    int topRadius = Math.max(topLeftRadiusValue, topRightRadiusValue);
                    int bottomLeftRadiusValue = bottomLeftRoundedCorner != null ? bottomLeftRoundedCorner.getRadius() : 0;
                    int bottomRightRadiusValue = bottomRightRoundedCorner != null ? bottomRightRoundedCorner.getRadius() : 0;
                    if (bottomRightRadiusValue != 0) {
                        maxRadius = bottomRightRadiusValue;
                    }
                    // The result is the largest of the four radii. For example, with top-left 40,
                    // top-right 40, bottom-left 0 and bottom-right 30, topRadius is 40, maxRadius
                    // is 30 and the result is 40.
                    maxRadius = Math.max(topRadius, Math.max(bottomLeftRadiusValue, maxRadius));
                }
            }
            cachedCornerRadius = maxRadius;
        }
        return cachedCornerRadius;
    }
}
