/*
 * Empty final class with no members, so nothing in it runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatUtilStub {
}
