/*
 * Holds the view used by the animator subclasses, plus an easing curve and three durations
 * resolved from the view's context in the constructor.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.activity.BackEventCompat;

import dictionary.PinyinDictionary;

import interpolation.PathInterpolators;

public abstract class ViewAnimationBase {

    public final View view;
    public final int shortDuration;
    public final TimeInterpolator interpolator;
    public final int minimalDuration;
    public final int mediumDuration;
    public BackEventCompat backEventCallback;

    public ViewAnimationBase(View view) {
        this.view = view;
        Context context = view.getContext();
        // The last argument of each call is the default given to the resolver: a cubic Bézier with
        // control points (0,0) and (0,1), then 300, 150 and 100 for the durations.
        this.interpolator = PinyinDictionary.resolveInterpolator(context, 2130969435, PathInterpolators.cubicBezier(0.0f, 0.0f, 0.0f, 1.0f));
        this.mediumDuration = PinyinDictionary.resolveInteger(context, 2130969418, 300);
        this.shortDuration = PinyinDictionary.resolveInteger(context, 2130969423, 150);
        this.minimalDuration = PinyinDictionary.resolveInteger(context, 2130969422, 100);
    }
}
