/*
 * Handles long presses for three screens picked by mode: mode 0 forwards to the
 * GroupInGroupingAdapter handler, mode 1 starts multi-select in the file history screen, and any
 * other mode does the same in the media history screen. In the two history cases the pressed
 * message is selected right after selection mode is entered.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter;

import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryFileActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryMediaActivity;

public final class SelectionLongClickListener implements View.OnLongClickListener {
    // Selects which handler onLongClick runs
    public final int mode;
    public final Object target;
    public final Object argument;

    public SelectionLongClickListener(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.mode) {
            case 0:
                return GroupInGroupingAdapter
                        .onGroupInGroupingLongClick((GroupInGroupingAdapter) this.target, (GroupInGrouping) this.argument, v);
            // Returning true consumes the long press; when selection mode is already active false
            // is returned, leaving the press unconsumed and selecting nothing.
            case 1: {
                ChatHistoryFileActivity activity = (ChatHistoryFileActivity) this.target;
                // A long press only starts selection mode when it is not active yet
                if (!activity.isSelectionMode) {
                    activity.enterSelectionMode();
                    activity.onItemSelected((LocalMessage) this.argument);
                    return true;
                }
                return false;
            }
            default: {
                ChatHistoryMediaActivity activity = (ChatHistoryMediaActivity) this.target;
                if (!activity.isSelectionMode) {
                    activity.enterSelectionMode();
                    activity.onItemSelected((LocalMessage) this.argument);
                    return true;
                }
                return false;
            }
        }
    }
}
