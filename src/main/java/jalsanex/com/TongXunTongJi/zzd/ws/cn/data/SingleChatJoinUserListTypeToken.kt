package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import com.google.gson.reflect.TypeToken

/**
 * 可邀请好友列表 TypeToken
 */
internal class SingleChatJoinUserListTypeToken : TypeToken<List<InvitableFriend>>()
