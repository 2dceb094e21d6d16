package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

/** Generic TypeToken for avatar list. */
class AvatarListType : TypeToken<List<String>>()
