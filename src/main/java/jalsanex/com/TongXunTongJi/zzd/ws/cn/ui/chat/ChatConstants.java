package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Declares no members, so it holds no constants or state.
 */
public final class ChatConstants {
}
