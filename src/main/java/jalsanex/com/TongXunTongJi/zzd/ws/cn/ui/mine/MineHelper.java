package jalsanex.com.TongXunTongJi.app.ui.mine;

/**
 * Declares no fields or methods; only the implicit default constructor exists.
 */
public final class MineHelper {
}
