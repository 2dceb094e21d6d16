package jalsanex.com.TongXunTongJi.app.ui.contacts;

/**
 * Declares no members, so it carries no constants or state.
 */
public final class ContactsConstants {
}
