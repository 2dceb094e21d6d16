package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

/** 短信登录响应数据的类型标记 */
class SmsLoginDataTypeToken : TypeToken<LoginData>()
