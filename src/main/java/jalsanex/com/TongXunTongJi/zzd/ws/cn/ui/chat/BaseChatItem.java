package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Abstract base for chat list items. It declares no members of its own.
 */
public abstract class BaseChatItem {
}
