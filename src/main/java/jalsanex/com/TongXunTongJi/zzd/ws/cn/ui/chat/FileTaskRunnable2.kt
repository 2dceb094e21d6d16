/*
 * Performs one of two file actions, chosen by constructor argument order. The (fileName, url,
 * activity) order sets mode 0, which downloads url into the public Downloads directory as
 * fileName. The (activity, fileName, url) order sets mode 1, which opens fileName as a URI with an
 * ACTION_VIEW intent. The download does blocking network and disk I/O, and ForwardDownloadLambda
 * runs it on a new thread. Results come back by posting a DispatchRunnable with code 14, 15 or 16
 * to the activity's UI thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class FileTaskRunnable2 : Runnable{
    private val mode: Int
    private val activity: ForwardDetailActivity
    private val fileName: String
    private val url: String

    constructor(activity: ForwardDetailActivity, fileName: String, url: String) {
        this.mode = 1
        this.activity = activity
        this.fileName = fileName
        this.url = url
    }
    constructor(fileName: String, url: String, activity: ForwardDetailActivity) {
        this.mode = 0
        this.fileName = fileName
        this.url = url
        this.activity = activity
    }

    override fun run() {
        when (mode) {
            0 -> {
                try {
                    val chatMediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    if (!chatMediaDir.exists()) {
                        chatMediaDir.mkdirs()
                    }

                    val destFile = File(chatMediaDir, fileName)
                    val baseDir = chatMediaDir.canonicalFile
                    // canonicalPath resolves "..", so a name like "../a.txt" lands outside the
                    // directory and is rejected. Requiring the trailing separator also rejects a
                    // sibling directory whose name merely starts with the same text.
                    if (!destFile.canonicalPath.startsWith(baseDir.path + File.separator)) {
                        throw IllegalArgumentException("Invalid file name: $fileName")
                    }

                    // Each download builds its own client, with a 30-second connect timeout and a
                    // 60-second read timeout.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build()

                    val request = Request.Builder().url(url).build()
                    val response = client.newCall(request).execute()

                    // isSuccessful covers 2xx codes. FileOutputStream overwrites any existing
                    // file. A response without a body writes nothing but still posts code 14.
                    if (response.isSuccessful) {
                        response.body?.byteStream()?.use { input ->
                            FileOutputStream(destFile).use { output ->
                                input.copyTo(output)
                            }
                        }

                        activity.runOnUiThread(DispatchRunnable(14, activity, destFile))
                    } else {

                        activity.runOnUiThread(DispatchRunnable(15, activity, response))
                    }
                } catch (e: Exception) {

                    // Any failure, including the rejected file name above, is posted as code 16
                    // with the exception.
                    activity.runOnUiThread(DispatchRunnable(16, activity, e))
                }
            }
            else -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        // Here fileName is the data URI, and url is used only by getMimeType.
                        setDataAndType(Uri.parse(fileName), activity.getMimeType(url))
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // 打开失败时，不指定 MIME 类型再次尝试
                    val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fileName))
                    try {
                        activity.startActivity(browseIntent)
                    } catch (e2: Exception) {
                        // No installed app can open it; nothing more to try.
                    }
                }
            }
        }
    }
}
