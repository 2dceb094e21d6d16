/*
 * Wraps an order-scheduling user as one entry of a dispatch member list.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser

data class UserListItem(val user: OrderSchedulingUser) : DispatchMemberListItem {
    override fun toString(): String = "User(user=$user)"
}
