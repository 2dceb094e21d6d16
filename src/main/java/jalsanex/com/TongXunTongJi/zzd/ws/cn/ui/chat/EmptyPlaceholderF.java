package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Declares no fields or methods and carries no behavior of its own.
 */
public final class EmptyPlaceholderF {
}
