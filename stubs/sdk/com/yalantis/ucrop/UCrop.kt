// Stand-in for the uCrop library's UCrop builder (com.github.yalantis:ucrop is served only by
// JitPack, not by the registries here): builds the crop request for UCropActivity (this folder) and
// reads its result. Constants and extra keys are the library's public values.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {
    private val cropOptionsBundle = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop {
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x)
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    fun withOptions(options: Options): UCrop {
        cropOptionsBundle.putAll(options.optionBundle)
        return this
    }

    fun getIntent(context: Context): Intent =
        Intent(context, UCropActivity::class.java).putExtras(cropOptionsBundle)

    fun start(activity: Activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP)
    }

    /**
     * Holds only five of the library's Options setters, and the UCropActivity in this folder reads
     * only the compression quality from them, so the circle layer, crop grid, bottom controls and
     * toolbar title set here have no effect, whereas the library's crop screen applies them.
     */
    class Options {
        val optionBundle = Bundle()

        fun setCompressionQuality(compressQuality: Int) { optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, compressQuality) }
        fun setCircleDimmedLayer(isCircle: Boolean) { optionBundle.putBoolean("$EXTRA_PREFIX.CircleDimmedLayer", isCircle) }
        fun setShowCropGrid(show: Boolean) { optionBundle.putBoolean("$EXTRA_PREFIX.ShowCropGrid", show) }
        fun setHideBottomControls(hide: Boolean) { optionBundle.putBoolean("$EXTRA_PREFIX.HideBottomControls", hide) }
        fun setToolbarTitle(text: String?) { optionBundle.putString("$EXTRA_PREFIX.UcropToolbarTitleText", text) }
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96

        private const val EXTRA_PREFIX = "com.yalantis.ucrop"
        const val EXTRA_INPUT_URI = "$EXTRA_PREFIX.InputUri"
        const val EXTRA_OUTPUT_URI = "$EXTRA_PREFIX.OutputUri"
        const val EXTRA_ERROR = "$EXTRA_PREFIX.Error"
        const val EXTRA_ASPECT_RATIO_X = "$EXTRA_PREFIX.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "$EXTRA_PREFIX.AspectRatioY"
        const val EXTRA_OUTPUT_IMAGE_WIDTH = "$EXTRA_PREFIX.ImageWidth"
        const val EXTRA_OUTPUT_IMAGE_HEIGHT = "$EXTRA_PREFIX.ImageHeight"
        const val EXTRA_COMPRESSION_QUALITY = "$EXTRA_PREFIX.CompressionQuality"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getError(result: Intent): Throwable? = result.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}
