package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Declares no fields or methods, so instances carry no state or behavior.
 */
public final class ChatPlaceholderOne {
}
