/*
 * Declares an empty class with no fields or methods.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupingStub {}
