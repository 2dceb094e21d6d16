/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatEmptyHolder {
}
