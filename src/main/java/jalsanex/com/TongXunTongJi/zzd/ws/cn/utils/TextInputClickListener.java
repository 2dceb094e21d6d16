package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TextInputClickListener implements View.OnClickListener {
    public final int action;
    public final TextView view;
    public final Object context;
    public final Object function;

    public TextInputClickListener(TextView textView, Object context, Object function, int action) {
        this.action = action;
        this.view = textView;
        this.context = context;
        this.function = function;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The two generic fields change meaning with action. For 0 and 1, context is the callback
        // and function is the AlertDialog; the default treats context as a Dialog, function as the
        // callback and view as an EditText.
        switch (this.action) {
            case 0:
                this.view.setEnabled(false);
                ((Function0) this.context).invoke();
                ((AlertDialog) this.function).dismiss();
                return;
            case 1:
                this.view.setEnabled(false);
                ((Function1) this.context).invoke((AlertDialog) this.function);
                return;
            default:
                String value = ((EditText) this.view).getText() == null ? "" : ((EditText) this.view).getText().toString().trim();
                if (!value.isEmpty()) {
                    ((Dialog) this.context).dismiss();
                    ((Function1) this.function).invoke(value);
                }
                return;
        }
    }
}
