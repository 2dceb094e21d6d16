package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Has no fields or methods, so it holds no state.
 */
public final class ChatEmptyHolder {
}
