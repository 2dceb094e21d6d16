package jalsanex.com.TongXunTongJi.ui.chat;

public final class ChatPlaceholderFour {
}
