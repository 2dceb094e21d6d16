/*
 * Gson TypeToken subclass that carries VersionCheckResponse as the runtime type to parse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse

import com.google.gson.reflect.TypeToken

class CheckVersionTypeToken : TypeToken<VersionCheckResponse>()
