/*
 * Declares an empty final class with no fields or methods.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

public final class Placeholder {}
