/*
 * A TypeToken for Any. Gson then builds generic values such as maps, lists, strings or numbers
 * instead of a specific model class.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

class SendLoginSmsTypeToken : TypeToken<Any>()
