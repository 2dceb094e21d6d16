/*
 * Handles barcode scanner callbacks for CustomCaptureActivity. On a non-null result it stops
 * scanning, returns the decoded text and format as RESULT_OK and finishes the activity. Null
 * results and candidate points are only logged.
 */
package app.core

import android.app.Activity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

/**
 * 扫码结果回调处理器
 */
class ScanResultCallback(private val activity: CustomCaptureActivity) : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult?) {
        if (result != null) {
            AppLogger.d("A1a1", "QR Code scanned successfully: ${result.text}")

            // Pausing first keeps the scanner from delivering more results while the activity
            // finishes.
            activity.barcodeView.pause()
            // The launching intent itself is reused as the result, with the extras added to it;
            // the format extra is null when the result has no format.
            val resultIntent = activity.intent.apply {
                putExtra("SCAN_RESULT", result.text)
                putExtra("SCAN_RESULT_FORMAT", result.barcodeFormat?.name)
            }
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        } else {
            AppLogger.d("A1a1", "Scan result is null")
        }
    }

    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
        AppLogger.d("A1a1", "Possible result points: ${resultPoints?.size ?: 0}")
    }
}
