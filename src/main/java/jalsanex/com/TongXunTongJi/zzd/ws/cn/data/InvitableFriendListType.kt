package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import com.google.gson.reflect.TypeToken

/** Generic TypeToken for InvitableFriend list. */
class InvitableFriendListType : TypeToken<List<InvitableFriend>>()
