/*
 * Encodes a string as a QR code bitmap of the given pixel size via ZXing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder

object QRCodeUtils {

    fun createQRCode(content: String, width: Int = 400, height: Int = 400): Bitmap? {
        return try {
            val writer = MultiFormatWriter()
            val matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height)
            val barcodeEncoder = BarcodeEncoder()
            barcodeEncoder.createBitmap(matrix)
        } catch (e: Exception) {
            // Any encoding failure returns null rather than throwing, so callers must check for
            // null.
            null
        }
    }
}
