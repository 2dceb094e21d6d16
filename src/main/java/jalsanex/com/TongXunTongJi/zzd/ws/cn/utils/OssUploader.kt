/*
 * Uploads a local file to Alibaba Cloud OSS and reports progress, success or failure through an
 * UploadCallback. uploadFile first fetches an STS token from NetworkManager, and only on success
 * does performUpload build a client from that token. performUpload names the object by timestamp
 * under the token's upload dir, attaches server-callback parameters and starts an asynchronous
 * put. When the put completes, OSS has called the app server's callback URL, and
 * parseCallbackResponse reads a resource id from that server's reply to fill UploadResult. Token,
 * setup and transfer failures end in callback.onError, while an unreadable server reply yields
 * resource id 0 rather than an error.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.JsonParser

import java.io.File

object OssUploader {

    private const val TAG = "OssUploader"

    /**
     * 上传结果
     */
    data class UploadResult(
        val resourceId: Int,      // 回调返回的 voice_id 或 id
        val fileUrl: String,      // OSS 完整 URL
        val objectKey: String,    // OSS Object Key
        val fileName: String      // 文件名
    )

    /**
     * 上传回调接口
     */
    interface UploadCallback {
        /**
         * percent is currentSize * 100 / totalSize truncated to an Int, e.g. 512 of 2048 bytes
         * gives 25.
         */
        fun onProgress(percent: Int, currentSize: Long, totalSize: Long)
        fun onSuccess(result: UploadResult)
        fun onError(e: Exception)
    }

    /**
     * Runs only once a token is in hand; exceptions thrown while building the client or request
     * are caught at the bottom and passed to callback.onError, while the transfer outcome arrives
     * later through the OSSCompletedCallback.
     */
    private fun performUpload(
        context: Context,
        file: File,
        ossToken: OssTokenData,
        userId: Int,
        duration: Int?,
        width: Int?,
        height: Int?,
        chatId: Int?,
        callback: UploadCallback
    ) {
        try {
            // 2. 构建 Credential Provider（带 STS Token）
            val credentialProvider = object : OSSFederationCredentialProvider() {
                // Returns the same credentials from the single token fetched by uploadFile each
                // time the SDK asks; getting a new token takes a new uploadFile call.
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(
                        ossToken.accessKeyId,
                        ossToken.accessKeySecret,
                        ossToken.securityToken,
                        ossToken.expiration
                    )
                }
            }

            // 3. 创建 OSS Client
            val conf = ClientConfiguration().apply {
                // Timeouts are in milliseconds, so 15000 ms for both connect and socket; a failed
                // request is retried up to twice.
                connectionTimeout = 15 * 1000
                socketTimeout = 15 * 1000
                maxConcurrentRequest = 5
                maxErrorRetry = 2
            }

            // The system property `oss.endpoint` points uploads at another OSS-compatible store.
            val endpoint = System.getProperty("oss.endpoint") ?: "https://oss-${ossToken.regionId}.aliyuncs.com"
            val oss: OSS = OSSClient(context.applicationContext, endpoint, credentialProvider, conf)

            // 4. 构建 ObjectKey
            val timestamp = System.currentTimeMillis()
            // Prefixing the millisecond timestamp keeps two uploads of the same file name apart,
            // e.g. voice.m4a becomes 1234_voice.m4a.
            val fileName = "${timestamp}_${file.name}"
            // uploadDir is joined with no separator, so it must already end with a slash if a
            // folder is intended.
            val objectKey = "${ossToken.uploadDir}${fileName}"

            AppLogger.d(TAG, "Uploading to: $objectKey")
            AppLogger.d(TAG, "OSS callbackUrl: ${ossToken.callbackUrl}")
            AppLogger.d(TAG, "OSS callbackBody template: ${ossToken.callbackBody}")

            // 5. 创建上传请求
            val put = PutObjectRequest(ossToken.bucket, objectKey, file.absolutePath)

            // 6. 添加回调参数
            val callbackParamData = buildCallbackParams(ossToken.callbackUrl, ossToken.callbackBody, userId, duration, width, height, chatId)
            // callbackParam tells OSS which URL to call after storing the object and with which
            // body template; callbackVars supply the x: values substituted into that template.
            put.callbackParam = callbackParamData.first
            put.callbackVars = callbackParamData.second

            // 7. 设置上传进度监听
            put.setProgressCallback { _, currentSize, totalSize ->
                val progress = (currentSize * 100.0 / totalSize).toInt()
                callback.onProgress(progress, currentSize, totalSize)
            }

            // 8. 异步上传（OSS 会在上传完成后自动回调服务器）
            oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                // Reached only after the object is stored and OSS has called callbackUrl;
                // serverCallbackReturnBody is that server's reply.
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    AppLogger.d("A1a1", "OSS Upload success, parsing callback response")

                    // 解析 OSS callback 返回的服务器响应
                    val serverCallbackReturnBody = result.serverCallbackReturnBody
                    AppLogger.d("A1a1", "OSS Callback response: $serverCallbackReturnBody")

                    try {
                        val resourceId = parseCallbackResponse(serverCallbackReturnBody)
                        AppLogger.d("A1a1", "Parsed resourceId: $resourceId")

                        // The public URL is built from ossUrl rather than the endpoint, so the
                        // oss.endpoint override does not change it.
                        val fileUrl = "${ossToken.ossUrl}/${objectKey}"

                        val uploadResult = UploadResult(
                            resourceId = resourceId,
                            fileUrl = fileUrl,
                            objectKey = objectKey,
                            fileName = fileName
                        )

                        callback.onSuccess(uploadResult)
                    } catch (e: Exception) {
                        // parseCallbackResponse returns 0 instead of throwing, so this catch
                        // mainly sees exceptions from building the result or from the caller's
                        // onSuccess, which then also receives onError.
                        AppLogger.e("A1a1", "Failed to parse callback response", e)
                        callback.onError(e)
                    }
                }

                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    var errorMsg = "未知错误"

                    // A client-side exception takes precedence over a service one; if both are
                    // null the generic unknown-error text is reported.
                    if (clientException != null) {
                        errorMsg = "客户端错误: ${clientException.message}"
                    } else if (serviceException != null) {
                        errorMsg = "服务端错误: ${serviceException.rawMessage}"
                    }

                    AppLogger.e(TAG, "Upload failed: $errorMsg")
                    callback.onError(Exception(errorMsg))
                }
            })
        } catch (e: Exception) {
            AppLogger.e(TAG, "Upload exception", e)
            callback.onError(e)
        }
    }

    /**
     * 上传文件到 OSS
     *
     * @param context Android Context
     * @param file 要上传的文件
     * @param userId 用户ID（用于回调）
     * @param duration 媒体时长（语音/视频）
     * @param width 图片/视频宽度
     * @param height 图片/视频高度
     * @param chatId 聊天ID
     * @param callback 上传回调
     */
    fun uploadFile(
        context: Context,
        file: File,
        userId: Int,
        duration: Int? = null,
        width: Int? = null,
        height: Int? = null,
        chatId: Int? = null,
        callback: UploadCallback
    ) {
        // 1. 获取 OSS 上传凭证
        NetworkManager.getOssStsToken(object : NetworkManager.Callback<OssTokenData> {
            // Token fetch and upload are chained, so a token failure never reaches performUpload
            // and is reported through the same callback.onError.
            override fun onSuccess(ossToken: OssTokenData) {
                AppLogger.d(TAG, "Got OSS token, uploading file: ${file.name}")
                performUpload(context, file, ossToken, userId, duration, width, height, chatId, callback)
            }

            override fun onError(error: String) {
                AppLogger.e(TAG, "Failed to get OSS token: $error")
                callback.onError(Exception("获取上传凭证失败: $error"))
            }
        })
    }

    /**
     * 构建 OSS 回调参数
     * @return Pair<callbackParamData, callbackVars>
     */
    private fun buildCallbackParams(
        callbackUrl: String,
        callbackBodyTemplate: String,
        userId: Int,
        duration: Int?,
        width: Int?,
        height: Int?,
        chatId: Int?
    ): Pair<Map<String, String>, Map<String, String>> {

        // callbackParam: 定义回调 URL 和请求体模板
        val callbackParamData = mutableMapOf<String, String>().apply {
            put("callbackUrl", callbackUrl)
            put("callbackBody", callbackBodyTemplate)
            // Makes OSS send the filled template to the server as a form-encoded POST body.
            put("callbackBodyType", "application/x-www-form-urlencoded")
        }

        // callbackVars: 定义变量值（对应 ${x:xxx} 占位符）
        val callbackVars = mutableMapOf<String, String>().apply {
            put("x:user_id", userId.toString())
            // A missing duration is sent as 0 so the duration placeholder always has a value.
            put("x:duration", (duration ?: 0).toString())
            // The chat id variable is omitted for null or non-positive ids, e.g. chatId 0 sends no
            // chat field at all.
            if (chatId != null && chatId > 0) {
                put("x:chat_id", chatId.toString())
            }
            // Width and height are joined with ==, e.g. 1080 and 1920 give 1080==1920; if either
            // is null an empty string is sent.
            put("x:maximum", if (width != null && height != null) "$width==$height" else "")
        }

        AppLogger.d("A1a1", "OSS Callback params: userId=$userId, duration=$duration, width=$width, height=$height, chatId=$chatId")
        AppLogger.d("A1a1", "OSS callbackParam: $callbackParamData")
        AppLogger.d("A1a1", "OSS callbackVars: $callbackVars")

        // first is the callbackParam map and second the callbackVars map, matching the order
        // performUpload assigns them.
        return Pair(callbackParamData, callbackVars)
    }

    /**
     * 解析回调响应，提取 voice_id
     *
     * data 可以是对象（含 voice_id 或 id），
     * 也可以是数组（取第一个元素：对象或整数）
     */
    internal fun parseCallbackResponse(response: String): Int {
        // Any parse failure, such as a non-object root or a non-numeric id, is caught below and
        // returns 0, so 0 means no id could be read.
        try {
            AppLogger.d("A1a1", "parseCallbackResponse: parsing response...")
            val json = JsonParser.parseString(response).asJsonObject
            AppLogger.d("A1a1", "parseCallbackResponse: json=$json")

            val dataElement = json.get("data")
            AppLogger.d("A1a1", "parseCallbackResponse: dataElement=$dataElement, isArray=${dataElement?.isJsonArray}, isObject=${dataElement?.isJsonObject}")

            // 优先解析 voice_id，其次是 id（支持数组和对象两种格式）
            var voiceId: Int? = null
            var id: Int? = null

            // Array form: only element 0 is read; a bare number is taken as id, while an object is
            // searched for voice_id and id.
            if (dataElement != null && dataElement.isJsonArray) {
                val dataArray = dataElement.asJsonArray
                AppLogger.d("A1a1", "parseCallbackResponse: data is array, size=${dataArray.size()}")
                if (dataArray.size() > 0) {
                    val firstItem = dataArray.get(0)
                    AppLogger.d("A1a1", "parseCallbackResponse: firstElement=$firstItem")
                    if (!firstItem.isJsonObject) {
                        // asInt on a non-numeric element throws and lands in the catch, giving 0.
                        id = firstItem.asInt
                    } else {
                        val dataObj = firstItem.asJsonObject
                        voiceId = dataObj.get("voice_id")?.asInt
                        id = dataObj.get("id")?.asInt
                    }
                }
            } else if (dataElement != null && dataElement.isJsonObject) {
                val dataObj = dataElement.asJsonObject
                AppLogger.d("A1a1", "parseCallbackResponse: data is object=$dataObj")
                voiceId = dataObj.get("voice_id")?.asInt
                id = dataObj.get("id")?.asInt
            } else {
                AppLogger.w("A1a1", "parseCallbackResponse: data is neither array nor object")
            }

            // Precedence is voice_id, then id, then 0; e.g. data {id:7} returns 7, data
            // {voice_id:3, id:7} returns 3, and an empty data array returns 0.
            AppLogger.d("A1a1", "parseCallbackResponse: voice_id=$voiceId, id=$id")

            // 返回 voice_id，如果没有则返回 id
            return voiceId ?: id ?: 0
        } catch (e: Exception) {
            AppLogger.e("A1a1", "parseCallbackResponse: Failed to parse", e)
            return 0
        }
    }
}
