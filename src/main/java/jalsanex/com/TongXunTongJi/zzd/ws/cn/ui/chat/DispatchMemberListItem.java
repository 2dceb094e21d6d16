/*
 * Declares an empty interface that adds no members to its implementers.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public interface DispatchMemberListItem {
}
