/*
 * Shrinks a view toward its bottom edge by fixed pixel amounts as progress advances, and builds
 * the animator that restores full scale. For a ViewGroup, the children get a vertical scale that
 * makes their net scale match the horizontal one.
 */
package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import animation.AnimationUtils;

import easing.PresetInterpolator;

public final class ScaleEnterAnimator extends ViewAnimationBase {

    public final float widthDimen;
    public final float heightDimen;

    public ScaleEnterAnimator(View view) {
        super(view);
        Resources res = view.getResources();
        this.widthDimen = res.getDimension(2131165393);
        this.heightDimen = res.getDimension(2131165394);
    }

    public final AnimatorSet createEnterAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Property scaleXProperty = View.SCALE_X;
        float[] scaleXValues = new float[]{1.0f};
        Property scaleYProperty = View.SCALE_Y;
        float[] scaleYValues = new float[]{1.0f};
        View currentView = this.view;
        animatorSet.playTogether(ObjectAnimator.ofFloat(currentView, scaleXProperty, scaleXValues), ObjectAnimator.ofFloat(currentView, scaleYProperty, scaleYValues));
        // The children are read when the set is built, so a child added afterwards is not restored
        // by this set.
        if (currentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) currentView;
            int childCount = vg.getChildCount();
            int i = 0;
            while (i < childCount) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(vg.getChildAt(i), View.SCALE_Y, 1.0f));
                ++i;
            }
        }
        animatorSet.setInterpolator(new PresetInterpolator(1));
        return animatorSet;
    }

    public final void applyScaleProgress(float progress) {
        float interpolated = this.interpolator.getInterpolation(progress);
        View currentView = this.view;
        float width = (float) currentView.getWidth();
        float height = (float) currentView.getHeight();
        // A view with no width or height returns here, before its size is used as a divisor.
        if (width <= 0.0f) {
            return;
        }
        if (height <= 0.0f) {
            return;
        }
        // The shrink ratios are fixed pixel amounts over the current size. For example, widthDimen
        // 50 with width 1000 gives baseX 0.05, and heightDimen 40 with height 2000 gives baseY
        // 0.02.
        float baseX = this.widthDimen / width;
        float baseY = this.heightDimen / height;
        float targetX = AnimationUtils.lerp(0.0f, baseX, interpolated);
        float targetY = AnimationUtils.lerp(0.0f, baseY, interpolated);
        float finalX = 1.0f - targetX;
        float finalY = 1.0f - targetY;
        currentView.setScaleX(finalX);
        // The pivot is at the bottom edge, so the view shrinks toward its bottom.
        currentView.setPivotY(height);
        currentView.setScaleY(finalY);
        if (currentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) currentView;
            int childCount = vg.getChildCount();
            int i = 0;
            while (i < childCount) {
                View child = vg.getChildAt(i);
                // With finalX 0.95 and finalY 0.98, each child gets scaleY of about 0.969, so its
                // net vertical scale of 0.98 × 0.969 equals 0.95. A pivot at -top puts the scaling
                // origin at the parent's top edge.
                child.setPivotY(-((float) child.getTop()));
                child.setScaleY(finalY != 0.0f ? finalX / finalY : 1.0f);
                ++i;
            }
        }
    }
}
