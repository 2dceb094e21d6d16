package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * Declares an empty final class with no fields or methods.
 */
public final class ContactsUtils {
}
