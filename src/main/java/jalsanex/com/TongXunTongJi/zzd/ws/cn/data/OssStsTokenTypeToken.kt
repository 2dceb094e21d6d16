package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import com.google.gson.reflect.TypeToken

/**
 * OSS Token TypeToken
 */
internal class OssStsTokenTypeToken : TypeToken<OssTokenData>()
