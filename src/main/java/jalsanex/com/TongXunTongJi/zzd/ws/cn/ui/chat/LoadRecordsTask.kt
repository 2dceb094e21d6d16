package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DispatchOrderLocalStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord

/**
 * The merge runs on whichever thread invokes this; only the hand-off to the activity goes through
 * runOnUiThread.
 */
class LoadRecordsTask(
    private val conversationId: Int,
    private val activity: OrderDispatchDetailActivity,
    private val requestCode: Int,
    private val records: List<DispatchOrderRecord>,
) : () -> Unit {

    override fun invoke() {
        // Falls back to the remote records when merging with the local store fails
        val finalRecords = try {
            DispatchOrderLocalStore.mergeRemoteAndLoadAll(activity.applicationContext, conversationId, records)
        } catch (e: Throwable) {
            records
        }

        activity.runOnUiThread {
            // requestCode is the load's sequence number; a newer load makes this result stale.
            if (requestCode == activity.loadSeq && !activity.isFinishing && !activity.isDestroyed) {
                UiCallbackRunnable(13, activity, finalRecords).run()
            }
        }
    }
}
