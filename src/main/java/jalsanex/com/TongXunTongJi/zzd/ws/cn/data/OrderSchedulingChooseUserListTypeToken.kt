package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser
import com.google.gson.reflect.TypeToken

/**
 * 订单调度选择用户列表 TypeToken
 */
internal class OrderSchedulingChooseUserListTypeToken : TypeToken<List<OrderSchedulingUser>>()
