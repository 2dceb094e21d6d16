/*
 * TextWatcher that refilters the grouping list after each change to a search field's text. It does
 * this by passing both lists, the adapter and the current text to
 * MassMessageActivity.renderGroupingList. Only afterTextChanged does any work; the other two
 * callbacks are empty.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupingSelectionAdapter;

import java.util.ArrayList;

public final class GroupingSearchWatcher implements TextWatcher {
    public final ArrayList matchedItems;
    public final ArrayList allItems;
    public final GroupingSelectionAdapter adapter;

    public GroupingSearchWatcher(ArrayList arrayList, ArrayList arrayList2, GroupingSelectionAdapter groupingSelectionAdapter) {
        this.matchedItems = arrayList;
        this.allItems = arrayList2;
        this.adapter = groupingSelectionAdapter;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable becomes an empty keyword, so the renderer always gets a non-null string.
        String keyword = s != null ? s.toString() : null;
        if (keyword == null) {
            keyword = "";
        }
        MassMessageActivity.renderGroupingList(this.matchedItems, this.allItems, this.adapter, keyword);
    }
}
