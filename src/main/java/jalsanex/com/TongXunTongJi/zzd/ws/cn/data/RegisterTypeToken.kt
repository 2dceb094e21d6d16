/*
 * Gson type token for RegisterData, used with NetworkManager.parseResponse by RegisterCallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

internal class RegisterTypeToken : TypeToken<RegisterData>()
