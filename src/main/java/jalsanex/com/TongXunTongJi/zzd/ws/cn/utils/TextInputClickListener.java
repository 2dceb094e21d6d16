package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import g.i_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TextInputClickListener implements View.OnClickListener {
    public final int action;
    public final TextView view;
    public final Object context;
    public final Object function;

    public TextInputClickListener(TextView textView, Object obj, Object obj2, int i) {
        this.action = i;
        this.view = textView;
        this.context = obj;
        this.function = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The two generic fields change meaning with action. For 0 and 1, context is the callback
        // and function is the i_2; the default treats context as a Dialog, function as the
        // callback and view as an EditText.
        switch (this.action) {
            case 0:
                SkyDialogs$showBottomAction$factory$1.onActionClick(this.view, (Function0) this.context, (i_2) this.function, view);
                return;
            case 1:
                SkyDialogs$showBottomActionWithDialog$factory$1.onActionClick(this.view, (Function1) this.context, (i_2) this.function, view);
                return;
            default:
                SkyDialogs$showInput$factory$1.onConfirmClick((EditText) this.view, (Dialog) this.context, (Function1) this.function, view);
                return;
        }
    }
}
