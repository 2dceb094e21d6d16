package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Has no members and cannot be subclassed.
 */
public final class ChatUtilStubTwo {
}
