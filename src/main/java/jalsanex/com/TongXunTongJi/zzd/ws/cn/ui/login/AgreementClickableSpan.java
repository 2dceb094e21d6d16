/*
 * Defines a clickable span for login-screen text. A tap builds an explicit Intent for
 * AgreementActivity, adds an integer "extra_type" and starts it from the stored LoginActivity.
 * Drawing sets the span's text color. Mode and activity are fixed when the span is built, so each
 * span always opens the same agreement variant.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AgreementActivity;

/**
 * Modes 0 and 2 open AgreementActivity with extra_type 2; mode 1 and any other value open it with
 * extra_type 1.
 */
public final class AgreementClickableSpan extends ClickableSpan {
    /**
     * Picks the extra_type value; any value outside 0 to 2 reaches the default branches and acts
     * like mode 1.
     */
    public final int mode;

    public AgreementClickableSpan(int mode, LoginActivity loginActivity) {
        this.mode = mode;
        this.activity = loginActivity;
    }


    /**
     * Serves as the Intent's context, as the caller of startActivity and as the source of the link
     * color.
     */
    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Cases 0 and 2 build identical intents: mode 2 also starts AgreementActivity with
            // extra_type 2.
            case 0: {
                LoginActivity activity = this.activity;
                Intent intent = new Intent(activity, (Class<?>) AgreementActivity.class);
                intent.putExtra("extra_type", 2);
                activity.startActivity(intent);
                return;
            }
            case 1: {
                LoginActivity activity2 = this.activity;
                Intent intent2 = new Intent(activity2, (Class<?>) AgreementActivity.class);
                intent2.putExtra("extra_type", 1);
                activity2.startActivity(intent2);
                return;
            }
            case 2: {
                LoginActivity activity3 = this.activity;
                Intent intent3 = new Intent(activity3, (Class<?>) AgreementActivity.class);
                intent3.putExtra("extra_type", 2);
                activity3.startActivity(intent3);
                return;
            }
            // For example, mode 7 lands here and opens the page with extra_type 1, just as mode 1
            // does.
            default: {
                LoginActivity activity4 = this.activity;
                Intent intent4 = new Intent(activity4, (Class<?>) AgreementActivity.class);
                intent4.putExtra("extra_type", 1);
                activity4.startActivity(intent4);
                return;
            }
        }
    }

    /**
     * Every mode draws the same way: the color resource without underline, so the link stands out
     * by color alone.
     */
    @Override
    public final void updateDrawState(TextPaint textPaint) {
        switch (this.mode) {
            case 0:
                // Context.getColor with a resource id needs API level 23 or later, and the id is
                // resolved through the activity's resources on every draw.
                textPaint.setColor(this.activity.getColor(2131099782));
                textPaint.setUnderlineText(false);
                return;
            case 1:
                textPaint.setColor(this.activity.getColor(2131099782));
                textPaint.setUnderlineText(false);
                return;
            case 2:
                textPaint.setColor(this.activity.getColor(2131099782));
                textPaint.setUnderlineText(false);
                return;
            default:
                textPaint.setColor(this.activity.getColor(2131099782));
                textPaint.setUnderlineText(false);
                return;
        }
    }
}
