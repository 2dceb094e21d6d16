/*
 * A named TypeToken subclass that carries the generic type NetworkManager.ScanJoinResponse into
 * NetworkManager.parseResponse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

class ScanJoinResponseTypeToken : TypeToken<NetworkManager.ScanJoinResponse>()
