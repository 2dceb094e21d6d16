package jalsanex.com.TongXunTongJi.app.cn.ui.login;

/**
 * Contains no members, so it keeps no state.
 */
public final class PasswordSupportHolder {}
