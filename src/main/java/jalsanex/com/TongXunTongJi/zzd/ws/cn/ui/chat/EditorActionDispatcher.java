/*
 * Forwards keyboard editor actions from a search box to the owning activity. Kind 0 casts the
 * activity to SearchChatHistoryActivity and any other kind to SearchChatListActivity. The returned
 * boolean tells the TextView whether the action was consumed.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.KeyEvent;
import android.widget.TextView;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity;

public final class EditorActionDispatcher implements TextView.OnEditorActionListener {
    public final int kind;
    public final BaseActivity activity;

    public EditorActionDispatcher(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (this.kind == 0) {
            return ((SearchChatHistoryActivity) this.activity).onSearchAction(actionId);
        }
        return ((SearchChatListActivity) this.activity).onSearchAction(actionId);
    }
}
