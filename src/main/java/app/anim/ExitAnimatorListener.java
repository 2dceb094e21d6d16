/*
 * Resets a SideAnimator's view when its exit animation ends: it clears the horizontal translation
 * and reports progress 0 along with the atEnd flag and edgeOffset captured at construction.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ExitAnimatorListener extends AnimatorListenerAdapter {

    public final SideAnimator owner;
    public final boolean atEnd;
    public final int edgeOffset;

    public ExitAnimatorListener(SideAnimator owner, boolean atEnd, int edgeOffset) {
        this.owner = owner;
        this.atEnd = atEnd;
        this.edgeOffset = edgeOffset;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SideAnimator owner = this.owner;
        owner.view.setTranslationX(0f);
        owner.updateProgress(0f, atEnd, edgeOffset);
    }
}
