package jalsanex.com.TongXunTongJi.ui.chat;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface EmptyMarkerInterface {
}
