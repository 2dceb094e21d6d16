/*
 * One comparator with two modes, chosen by type. The matching source object is cast on each call,
 * so a type that doesn't match its source fails with ClassCastException. Type 0 orders chat
 * sessions by the ChatOrderComparator source and breaks ties by update time, newest first. Every
 * other type orders MaterialButtons of the toggle group given as source.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.ViewGroup;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ChatSortComparator implements Comparator {
    public final int type;
    public final Object source;

    public ChatSortComparator(int type, Object source) {
        this.type = type;
        this.source = source;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.type) {
            case 0:
                // The tie-breaker swaps left and right to get newest first. With Kotlin
                // compareValues, a session whose updatedAt is null sorts after one that has a
                // value.
                int compare = ((ChatOrderComparator) this.source).compare(left, right);
                // Ties fall back to the newest update first
                return compare != 0 ? compare : ComparisonsKt.compareValues(((ChatSession) right).getUpdatedAt(), ((ChatSession) left).getUpdatedAt());
            default:
                MaterialButton firstButton = (MaterialButton) left;
                MaterialButton secondButton = (MaterialButton) right;
                // Boolean order puts false before true, so an unchecked button sorts ahead of a
                // checked one. A pressed button likewise sorts after an unpressed one when both
                // have the same checked state.
                int compareTo = Boolean.valueOf(firstButton.isChecked()).compareTo(Boolean.valueOf(secondButton.isChecked()));
                if (compareTo == 0) {
                    compareTo = Boolean.valueOf(firstButton.isPressed()).compareTo(Boolean.valueOf(secondButton.isPressed()));
                    if (compareTo == 0) {
                        ViewGroup group = (MaterialButtonToggleGroup) this.source;
                        // When checked and pressed both tie, position in the group decides, so the
                        // result stays consistent for equal states. For example, a child at index
                        // 1 sorts before one at index 3.
                        compareTo = Integer.valueOf(group.indexOfChild(firstButton)).compareTo(Integer.valueOf(group.indexOfChild(secondButton)));
                    }
                }
                return compareTo;
        }
    }
}
