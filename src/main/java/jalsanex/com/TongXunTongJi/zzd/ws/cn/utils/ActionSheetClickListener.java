package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.view.View;

import g.i_2;

public final class ActionSheetClickListener implements View.OnClickListener {
    public final int action;
    public final i_2 sheet;

    public ActionSheetClickListener(i_2 dialog, int i) {
        this.action = i;
        this.sheet = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every branch handles a cancel click; action only picks which sheet factory's handler
        // runs. Values above 1 go to the options sheet.
        switch (this.action) {
            case 0:
                SkyDialogs$showBottomAction$factory$1.onCancelClick(this.sheet, view);
                return;
            case 1:
                SkyDialogs$showBottomActionWithDialog$factory$1.onCancelClick(this.sheet, view);
                return;
            default:
                SkyDialogs$showBottomOptions$factory$1.onCancelClick(this.sheet, view);
                return;
        }
    }
}
