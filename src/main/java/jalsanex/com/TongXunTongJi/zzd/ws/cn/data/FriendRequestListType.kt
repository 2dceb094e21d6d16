package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import com.google.gson.reflect.TypeToken

/** Generic TypeToken for Friend Request list. */
class FriendRequestListType : TypeToken<List<FriendRequest>>()
