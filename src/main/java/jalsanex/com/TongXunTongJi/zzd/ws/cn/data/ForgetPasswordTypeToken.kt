package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

/**
 * 忘记密码TypeToken
 */
class ForgetPasswordTypeToken : TypeToken<RegisterData>()
