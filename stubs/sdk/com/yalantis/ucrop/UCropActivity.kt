// Stand-in for the uCrop library's crop screen (com.github.yalantis:ucrop is served only by
// JitPack, not by the registries here): without a crop UI, it centre-crops the input image to the
// asked aspect ratio, writes it as JPEG to the output Uri and returns that Uri (UCrop.getOutput);
// a failure returns UCrop.RESULT_ERROR with the error (UCrop.getError).
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class UCropActivity : Activity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI) ?: throw NullPointerException("Input Uri cannot be null")
            val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI) ?: throw NullPointerException("Output Uri cannot be null")
            val source = open(input).use { BitmapFactory.decodeStream(it) } ?: throw IOException("Cannot decode $input")
            val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
            val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
            var width = source.width
            var height = source.height
            if (x > 0f && y > 0f) {
                val ratio = x / y
                if (width.toFloat() / height > ratio) width = Math.round(height * ratio) else height = Math.round(width / ratio)
            }
            val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
            val quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90)
            create(output).use { cropped.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            setResult(RESULT_OK, Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(File(uri.path!!))
        else contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")

    private fun create(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!))
        else contentResolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
}
