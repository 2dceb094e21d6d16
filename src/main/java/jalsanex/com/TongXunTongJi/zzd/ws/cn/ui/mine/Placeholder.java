package jalsanex.com.TongXunTongJi.app.ui.mine;

/**
 * Holds no state or behaviour; it declares no members.
 */
public final class Placeholder {}
