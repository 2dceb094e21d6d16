package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import com.google.gson.reflect.TypeToken

/** Generic TypeToken for group manager list. */
class GroupManagerListType : TypeToken<List<GroupMember>>()
