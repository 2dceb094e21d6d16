/*
 * When its dialog is shown, schedules an ActivityActionRunnable of kind 1, holding the activity
 * and that dialog, on the activity's handler after delayMillis.
 */
package app.core;

import actions.ActivityActionRunnable;

import android.app.Dialog;
import android.content.DialogInterface;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final BaseActivity activity;
    public final long delayMillis;

    public final Dialog dialog;

    public DialogShowListener(BaseActivity baseActivity, long delayMillis, Dialog dialog) {
        this.activity = baseActivity;
        this.delayMillis = delayMillis;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        BaseActivity baseActivity = this.activity;
        // This runs on every show, so a dialog shown twice queues two runnables, and nothing here
        // cancels a pending one.
        baseActivity.handler.postDelayed(new ActivityActionRunnable(1, baseActivity, this.dialog), this.delayMillis);
    }
}
