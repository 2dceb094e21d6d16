package jalsanex.com.TongXunTongJi.app.ui.contacts;

/**
 * Declares no members, so it holds no helpers or state.
 */
public final class ContactsHelper {
}
