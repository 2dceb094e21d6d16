/*
 * Declares an empty final class with no fields or methods.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatConstants {
}
