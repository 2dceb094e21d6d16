package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Empty final class with no members, only the implicit constructor.
 */
public final class GroupingStub {}
