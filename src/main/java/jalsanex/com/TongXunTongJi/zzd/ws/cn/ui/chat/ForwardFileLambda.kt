/*
 * Mode 0 reads its argument as a number and previews (0) or downloads (1) the file, ignoring any
 * other value; mode 1 runs FileTaskRunnable2 on the UI thread with the argument as the path,
 * falling back to filePath when the argument is null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * 转发文件回调：mode 0 处理所选的文件操作，mode 1 处理解析后的文件地址
 */
class ForwardFileLambda private constructor(val mode: Int, val activity: ForwardDetailActivity, val filePath: String, val fileName: String) : (Any?) -> Unit {

    constructor(activity: ForwardDetailActivity, filePath: String, fileName: String) : this(0, activity, filePath, fileName)

    /**
     * This has the same parameter types as the constructor above in a different order, and that
     * order alone selects mode 1.
     */
    constructor(filePath: String, activity: ForwardDetailActivity, fileName: String) : this(1, activity, filePath, fileName)

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> when ((p1 as Number).toInt()) {
                0 -> activity.previewFile(filePath, fileName)
                1 -> activity.downloadFile(filePath, fileName)
            }
            else -> activity.runOnUiThread(FileTaskRunnable2(activity, (p1 as String?) ?: filePath, fileName))
        }
    }
}
