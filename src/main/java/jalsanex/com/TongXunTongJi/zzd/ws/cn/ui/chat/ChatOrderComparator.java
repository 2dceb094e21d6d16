/*
 * Sorts with an ordering fixed at construction by order. Order 0 sorts ChatSession objects with
 * isTop() true first. Orders 1 and 2 sort LocalMessage objects newest first by getCreatedAt().
 * Every other value sorts UiChatMessage objects oldest first by getCreatedAtMillis(). Each element
 * in a sorted list must be of the type that the chosen order casts to.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ChatOrderComparator implements Comparator {
    public final int order;

    public ChatOrderComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object value, Object other) {
        switch (order) {
            case 0:
                // The arguments are swapped, so a pinned session comes first: with value true and
                // other false, compareValues(false, true) is negative.
                return ComparisonsKt.compareValues(((ChatSession) other).isTop(), ((ChatSession) value).isTop());
            case 1:
                // Also swapped, so for timestamps 200 and 100 the call is compareValues(100, 200),
                // which is negative and puts the later message first. A null time sorts last,
                // because compareValues ranks null lowest.
                return ComparisonsKt.compareValues(((LocalMessage) other).getCreatedAt(), ((LocalMessage) value).getCreatedAt());
            case 2:
                return (ComparisonsKt.compareValues(((LocalMessage) other).getCreatedAt(), ((LocalMessage) value).getCreatedAt()));
            case 3:
                // Not swapped, so case 3 through the default all give ascending time order.
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 4:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 5:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 6:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 7:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 8:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            case 9:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
            default:
                return ComparisonsKt.compareValues(((UiChatMessage) value).getCreatedAtMillis(), ((UiChatMessage) other).getCreatedAtMillis());
        }
    }
}
