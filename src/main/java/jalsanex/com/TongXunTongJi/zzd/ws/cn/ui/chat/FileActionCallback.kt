/*
 * Acts on a chat-room file in one of two ways, chosen by the constructor. The activity-first
 * constructor sets type 0 and the path-first constructor sets type 1; both take the same three
 * parameters in a different order.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class FileActionCallback private constructor(
    private val activity: ChatRoomActivity,
    private val actualPath: String,
    private val fileName: String,
    private val type: Int
) : (Any?) -> Any? {

    constructor(
        activity: ChatRoomActivity,
        actualPath: String,
        fileName: String
    ) : this(activity, actualPath, fileName, 0)

    constructor(
        actualPath: String,
        activity: ChatRoomActivity,
        fileName: String
    ) : this(activity, actualPath, fileName, 1)

    override fun invoke(arg: Any?): Any {
        when (type) {
            0 -> {
                // Type 0 reads the argument as an option index: 0 previews the file, 1 downloads
                // it, and any other index does nothing.
                val which = (arg as Number).toInt()
                when (which) {
                    0 -> activity.previewFile(actualPath, fileName)
                    1 -> activity.downloadFile(actualPath, fileName)
                }
            }

            else -> {
                // Type 1 uses the given URL, or the stored path when the URL is null, and runs
                // FileTaskRunnable on the UI thread.
                val downloadUrl = arg as String? ?: actualPath
                activity.runOnUiThread(FileTaskRunnable(activity, downloadUrl, fileName))
            }
        }
        return Unit
    }
}
