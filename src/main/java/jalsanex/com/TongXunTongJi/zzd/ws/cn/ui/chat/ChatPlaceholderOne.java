/*
 * A final class with no members, holding no state or behaviour.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatPlaceholderOne {
}
