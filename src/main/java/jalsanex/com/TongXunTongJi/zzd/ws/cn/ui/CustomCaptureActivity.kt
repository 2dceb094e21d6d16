/*
 * Runs a full-screen QR scanner that hands the decoded text back to its caller, taken either from
 * the live camera feed or from an image picked in the gallery. onCreate wires the views, sets up a
 * continuous camera decoder limited to QR codes, and attaches the click listeners. Both paths end
 * the same way: they put SCAN_RESULT and SCAN_RESULT_FORMAT on the activity's own intent, set
 * RESULT_OK and finish. The gallery path first reads the image bounds, then decodes a downsampled
 * bitmap, applies EXIF rotation and tries several ZXing passes on a background thread, posting
 * each outcome to the UI thread. The torch state lives in isFlashlightOn and is re-applied across
 * onPause and onResume.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import app.core.CaptureClickListener
import app.core.CaptureRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultPoint
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

import androidx.exifinterface.media.ExifInterface

class CustomCaptureActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "A1a1"
        /**
         * Passed to calculateInSampleSize as both the required width and the required height, so a
         * picked image is halved only while both of its halved sides stay at or above this value.
         */
        private const val MAX_BITMAP_SIZE = 1500
    }

    /**
     * Assigned in initViews, so it must not be read before onCreate has called that method.
     */
    lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var ivFlashlight: ImageView
    private lateinit var tvFlashlight: TextView
    private lateinit var llFlashlight: LinearLayout
    private lateinit var ivAlbum: ImageView

    /**
     * onPause turns the torch off without clearing this flag, which lets onResume turn it back on.
     */
    private var isFlashlightOn = false
    /**
     * Set once in initViews from the package manager. When it is false, the flashlight row is
     * hidden and toggleFlashlight returns at once.
     */
    private var hasCameraFlash = false

    /**
     * This is registered as a property initializer so that registration happens before the
     * activity is started, as the Activity Result API requires. A null uri means the picker was
     * closed without a choice, and nothing happens.
     */
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        AppLogger.d(TAG, "pickImageLauncher result, uri: $uri")
        uri?.let { 
            decodeQRCodeFromUri(it) 
        }
    }

    /**
     * The first camera result with non-null text is written onto the activity's own intent, which
     * setResult then returns to the caller. Results without text are ignored and scanning goes on.
     */
    private val callback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult?) {
            result?.text?.let { content ->
                AppLogger.d(TAG, "SUCCESS! QR Content: " + content)
                intent.putExtra("SCAN_RESULT", content)
                intent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // Candidate points are not drawn, in line with the viewfinder being hidden in
        // setupBarcodeScanner.
        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn under the system bars, and the insets listener in initViews gives the
        // top bar its space back.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_custom_capture)

        val controller = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = false

        // initViews must run first, because the setup calls after it use barcodeView, llFlashlight
        // and ivAlbum.
        initViews()
        setupBarcodeScanner()
        setupFlashlight()
        setupAlbum()
    }

    private fun initViews() {
        barcodeView = findViewById(R.id.zxing_barcode_scanner)
        ivFlashlight = findViewById(R.id.iv_flashlight)
        tvFlashlight = findViewById(R.id.tv_flashlight)
        llFlashlight = findViewById(R.id.ll_flashlight)
        ivAlbum = findViewById(R.id.iv_album)

        // The back button gets a CaptureClickListener built with this activity and 0. The album
        // and flashlight controls get the same class with 1 and 2.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(CaptureClickListener(this, 0))

        hasCameraFlash = packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH)
        
        if (!hasCameraFlash) {
            llFlashlight.visibility = View.GONE
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<LinearLayout>(R.id.cl_top_bar)
        ) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The status bar height is added to a fixed 16 of top padding, so a 24 px status bar
            // gives 40. updatePadding takes pixels, and the insets are returned unconsumed.
            v.updatePadding(top = 16 + systemBars.top)
            insets
        }
    }

    private fun setupBarcodeScanner() {
        val hints = mutableMapOf<DecodeHintType, Any>()
        hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.TRY_HARDER] = true

        // The camera decoder is limited to QR_CODE and gets the same hints that
        // decodeQRCodeFromBitmap uses first.
        barcodeView.barcodeView.decoderFactory = DefaultDecoderFactory(
            listOf(BarcodeFormat.QR_CODE),
            hints,
            null,
            0
        )

        val cameraSettings = barcodeView.barcodeView.cameraSettings
        cameraSettings.isAutoFocusEnabled = true
        cameraSettings.isContinuousFocusEnabled = true
        cameraSettings.isMeteringEnabled = true
        cameraSettings.setFocusMode(com.journeyapps.barcodescanner.camera.CameraSettings.FocusMode.CONTINUOUS)
        cameraSettings.requestedCameraId = -1

        // INVISIBLE hides the viewfinder but keeps its space in the layout, while GONE removes the
        // status text entirely.
        barcodeView.statusView?.visibility = View.GONE
        barcodeView.viewFinder?.visibility = View.INVISIBLE

        // This registers the callback for repeated decodes. The camera itself opens only when
        // onResume calls barcodeView.resume().
        barcodeView.decodeContinuous(callback)
        AppLogger.d(TAG, "Barcode scanner initialized, starting continuous decode")
    }

    private fun setupFlashlight() {
        llFlashlight.setOnClickListener(CaptureClickListener(this, 2))
    }

    private fun setupAlbum() {
        ivAlbum.setOnClickListener(CaptureClickListener(this, 1))
    }

    /**
     * This is the entry point for the gallery path. The picker opens only after the dialog is
     * confirmed.
     */
    fun onAlbumClick() {
        AppLogger.d(TAG, "Album button clicked")
        showAlbumPermissionRationale()
    }

    private fun showAlbumPermissionRationale() {
        // The key carries the current time, so each dialog opened gets its own key.
        SkyDialogs.showIosConfirm(
            activity = this,
            title = "访问相册",
            message = "需要访问您的相册以选择二维码图片进行识别",
            confirmText = "继续",
            cancelText = "取消",
            confirmTextColorRes = R.color.primaryColor,
            key = "scan_album_${System.currentTimeMillis()}"
        ) {
            // ImageOnly limits the picker to images, and the chosen uri arrives in
            // pickImageLauncher.
            pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    private fun decodeQRCodeFromUri(uri: Uri) {
        AppLogger.d(TAG, "=== decodeQRCodeFromUri START ===")
        AppLogger.d(TAG, "URI: $uri")
        
        // Reading the image and running several ZXing passes happen off the UI thread, so every UI
        // effect below goes through runOnUiThread.
        Thread {
            try {
                // The first read with inJustDecodeBounds fills only the size and mime fields and
                // allocates no pixels. Each read opens a new stream, because a stream that has
                // been read cannot be rewound.
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, options)
                }

                AppLogger.d(TAG, "Original image size: ${options.outWidth} x ${options.outHeight}")
                AppLogger.d(TAG, "Original image mimeType: ${options.outMimeType}")

                // If the stream was null or could not be read, the size stays non-positive, and
                // the code stops here before any pixel decode.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    AppLogger.e(TAG, "Failed to get image dimensions!")
                    runOnUiThread(CaptureRunnable(this@CustomCaptureActivity, 0))
                    return@Thread
                }

                // For a 4000x3000 image, the halves are 2000 and 1500. Both are at or above 1500,
                // so the sample size becomes 2. At 2 the halved height is 750, which stops the
                // loop, and the decode comes out at about 2000x1500.
                val sampleSize = calculateInSampleSize(options, MAX_BITMAP_SIZE, MAX_BITMAP_SIZE)
                AppLogger.d(TAG, "Calculated sampleSize: $sampleSize")

                val decodeOptions = BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                    // ARGB_8888 gives full colour ints from getPixels, which RGBLuminanceSource
                    // takes as its input.
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }

                val bitmap = contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, decodeOptions)
                }

                AppLogger.d(TAG, "Decoded bitmap: ${bitmap?.width} x ${bitmap?.height}")
                AppLogger.d(TAG, "Bitmap is null: ${bitmap == null}")

                if (bitmap == null) {
                    AppLogger.e(TAG, "Bitmap is null after decode!")
                    runOnUiThread(CaptureRunnable(this@CustomCaptureActivity, 1))
                    return@Thread
                }

                // This starts as the decoded bitmap, so a failed EXIF read falls back to the
                // unrotated image.
                var rotatedBitmap: Bitmap = bitmap
                try {
                    contentResolver.openInputStream(uri)?.use { inputStream ->
                        val exif = ExifInterface(inputStream)
                        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        AppLogger.d(TAG, "EXIF orientation: $orientation")
                        rotatedBitmap = rotateBitmapIfNeeded(bitmap, orientation)
                    }
                } catch (e: Exception) {
                    AppLogger.w(TAG, "Could not read EXIF data: ${e.message}")
                }

                AppLogger.d(TAG, "Final bitmap for decode: ${rotatedBitmap.width} x ${rotatedBitmap.height}")
                
                AppLogger.d(TAG, "=== Starting QR decode ===")
                // The decode runs on this background thread. Only its string result is carried
                // into the UI-thread runnables.
                val result = decodeQRCodeFromBitmap(rotatedBitmap)
                AppLogger.d(TAG, "=== QR decode finished ===")
                AppLogger.d(TAG, "Result: $result")
                
                if (result != null) {
                    AppLogger.d(TAG, "SUCCESS! QR Content: $result")
                    // Only the success branch touches the intent and finishes, and it does so on
                    // the UI thread.
                    runOnUiThread {
                        intent.putExtra("SCAN_RESULT", result)
                        intent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                } else {
                    AppLogger.d(TAG, "FAILED - No QR code found in image")
                    runOnUiThread(CaptureRunnable(this@CustomCaptureActivity, 2))
                }

                // rotateBitmapIfNeeded returns the same object when no rotation applies. The
                // original is therefore recycled separately only when a new rotated copy exists,
                // and the final bitmap is recycled in both cases.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                }
                rotatedBitmap.recycle()
            } catch (e: Exception) {
                // An exception from opening, decoding or rotating ends here and is shown as a
                // toast with its message.
                AppLogger.e(TAG, "Exception in decodeQRCodeFromUri", e)
                runOnUiThread {
                    ToastUtils.showText(this@CustomCaptureActivity, "图片读取失败: ${e.message}")
                }
            }
            AppLogger.d(TAG, "=== decodeQRCodeFromUri END ===")
        }.start()
    }

    /**
     * These are fixed-text toasts. Their messages match the unreadable-size, unreadable-image and
     * not-recognized outcomes.
     */
    fun showUnreadableSizeToast() {
        ToastUtils.showText(this, "无法读取图片尺寸")
    }

    fun showUnreadableImageToast() {
        ToastUtils.showText(this, "无法读取图片")
    }

    fun showNotRecognizedToast() {
        ToastUtils.showText(this, "未识别到二维码")
    }

    /**
     * The result is always a power of two, and it stays 1 unless one side exceeds the limit. For
     * example, 1600x1200 has a halved height of 600, which is below 1500, so it stays 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Only orientations 6, 3 and 8 rotate the image. Every other value, including normal and the
     * flip values, returns the input object itself.
     */
    private fun rotateBitmapIfNeeded(bitmap: Bitmap, orientation: Int): Bitmap {
        val matrix = Matrix()
        // EXIF orientation values: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
        val rotationAngles = mapOf(
            6 to 90f,
            3 to 180f,
            8 to 270f
        )
        
        val angle = rotationAngles[orientation] ?: return bitmap
        AppLogger.d(TAG, "Rotating bitmap by $angle degrees")
        matrix.postRotate(angle)
        // A new bitmap is created with filtering. A 90 or 270 degree turn swaps its width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    // Tries several binarizers and hint sets in turn until one of them finds a QR code
    private fun decodeQRCodeFromBitmap(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height

        AppLogger.d(TAG, "decodeQRCodeFromBitmap: ${width} x ${height}")

        // This holds one int per pixel, so a 2000x1500 bitmap needs 3,000,000 ints, about 12 MB.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        
        AppLogger.d(TAG, "Got ${pixels.size} pixels")

        // One luminance source is built once and shared by every pass below, including the
        // inverted one.
        val source: LuminanceSource = RGBLuminanceSource(width, height, pixels)
        
        AppLogger.d(TAG, "Created RGBLuminanceSource")

        val hints = mutableMapOf<DecodeHintType, Any>(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.CHARACTER_SET to "UTF-8",
            DecodeHintType.TRY_HARDER to true
        )

        // A single reader is reused, and reset is called before each later attempt.
        val multiFormatReader = MultiFormatReader()

        AppLogger.d(TAG, "Trying HybridBinarizer...")
        try {
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            // NotFoundException means no code was located. Any other exception is logged, and the
            // next pass is tried either way.
            val result = multiFormatReader.decode(binaryBitmap, hints)
            AppLogger.d(TAG, "HybridBinarizer SUCCESS: ${result.text}")
            return result.text
        } catch (e: NotFoundException) {
            AppLogger.d(TAG, "HybridBinarizer: NotFoundException")
        } catch (e: Exception) {
            AppLogger.e(TAG, "HybridBinarizer error: ${e.javaClass.simpleName}: ${e.message}")
        }

        AppLogger.d(TAG, "Trying GlobalHistogramBinarizer...")
        try {
            multiFormatReader.reset()
            val binaryBitmap = BinaryBitmap(GlobalHistogramBinarizer(source))
            val result = multiFormatReader.decode(binaryBitmap, hints)
            AppLogger.d(TAG, "GlobalHistogramBinarizer SUCCESS: ${result.text}")
            return result.text
        } catch (e: NotFoundException) {
            AppLogger.d(TAG, "GlobalHistogramBinarizer: NotFoundException")
        } catch (e: Exception) {
            AppLogger.e(TAG, "GlobalHistogramBinarizer error: ${e.javaClass.simpleName}: ${e.message}")
        }

        AppLogger.d(TAG, "Trying inverted image...")
        try {
            multiFormatReader.reset()
            // Inverting the luminance lets codes printed light on a dark background be read.
            val invertedSource = source.invert()
            val binaryBitmap = BinaryBitmap(HybridBinarizer(invertedSource))
            val result = multiFormatReader.decode(binaryBitmap, hints)
            AppLogger.d(TAG, "Inverted SUCCESS: ${result.text}")
            return result.text
        } catch (e: NotFoundException) {
            AppLogger.d(TAG, "Inverted: NotFoundException")
        } catch (e: Exception) {
            AppLogger.e(TAG, "Inverted error: ${e.javaClass.simpleName}: ${e.message}")
        }

        AppLogger.d(TAG, "Trying without TRY_HARDER...")
        try {
            multiFormatReader.reset()
            // The last pass drops TRY_HARDER and CHARACTER_SET, and it treats every exception the
            // same way.
            val simpleHints = mutableMapOf<DecodeHintType, Any>(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE))
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            val result = multiFormatReader.decode(binaryBitmap, simpleHints)
            AppLogger.d(TAG, "Simple hints SUCCESS: ${result.text}")
            return result.text
        } catch (e: Exception) {
            AppLogger.d(TAG, "Simple hints failed: ${e.javaClass.simpleName}")
        }

        AppLogger.d(TAG, "All decode attempts failed")
        return null
    }

    /**
     * This flips the flag first and then applies the torch, the icon and the label together.
     */
    fun toggleFlashlight() {
        if (!hasCameraFlash) return

        isFlashlightOn = !isFlashlightOn

        if (isFlashlightOn) {
            barcodeView.setTorchOn()
            ivFlashlight.setImageResource(R.drawable.baseline_flashlight_on_24)
            tvFlashlight.text = "轻触关闭"
        } else {
            barcodeView.setTorchOff()
            ivFlashlight.setImageResource(R.drawable.baseline_flashlight_off_24)
            tvFlashlight.text = "轻触照亮"
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation is set right after finishing, and it applies to both result paths and
        // to any other finish.
        overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_out)
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d(TAG, "onResume: Starting barcode scanner")
        // The camera opens here. The torch is turned back on here because onPause turned it off.
        barcodeView.resume()
        if (isFlashlightOn) {
            barcodeView.setTorchOn()
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.d(TAG, "onPause: Pausing barcode scanner")
        // The torch is switched off on pause while isFlashlightOn keeps its value for onResume.
        barcodeView.pause()
        if (isFlashlightOn) {
            barcodeView.setTorchOff()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys that the scanner view consumes are not passed on, and all other keys go to the
        // default handling.
        return if (barcodeView.onKeyDown(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
