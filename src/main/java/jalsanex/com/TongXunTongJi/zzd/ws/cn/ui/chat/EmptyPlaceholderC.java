/*
 * Empty final class; it declares no fields or methods at all.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class EmptyPlaceholderC {
}
