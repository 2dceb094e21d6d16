package jalsanex.com.TongXunTongJi.app.cn.ui.login;

/**
 * A member-less class with no state or behavior.
 */
public final class VerifySupportHolder {}
