/*
 * An empty abstract base type that declares no fields or methods.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public abstract class BaseChatItem {
}
