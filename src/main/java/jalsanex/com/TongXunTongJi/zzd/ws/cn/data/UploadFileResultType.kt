/*
 * Captures UploadData as a Gson Type for UploadFileCallback's parsing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData

import com.google.gson.reflect.TypeToken

class UploadFileResultType : TypeToken<UploadData>()
