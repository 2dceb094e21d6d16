package jalsanex.com.TongXunTongJi.app.ui.contacts;

/**
 * Declares no fields or methods, so it carries no state.
 */
public final class EmptyContactsHolder {}
