/*
 * Declares an empty final class with no fields, methods or state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatPlaceholderFour {
}
