package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Empty class with no fields or methods.
 */
public final class ChatStubTwo {
}
