/*
 * Starts a mode-0 FileTaskRunnable2 download on a new thread, using defaultUrl when the callback
 * receives a null URL.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class ForwardDownloadLambda(
    private val defaultUrl: String,
    private val fileName: String,
    private val activity: ForwardDetailActivity
) : Function1<String?, Unit> {

    override fun invoke(url: String?) {
        val downloadUrl = url ?: defaultUrl
        val task = FileTaskRunnable2(fileName, downloadUrl, activity)
        Thread(task).start()
    }
}
