/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

public final class VerifySupportHolder {}
