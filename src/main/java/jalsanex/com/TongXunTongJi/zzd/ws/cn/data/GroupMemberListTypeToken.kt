package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import com.google.gson.reflect.TypeToken

/**
 * 群成员列表 TypeToken（用于解析 GroupMember 列表）
 */
internal class GroupMemberListTypeToken : TypeToken<List<GroupMember>>()
