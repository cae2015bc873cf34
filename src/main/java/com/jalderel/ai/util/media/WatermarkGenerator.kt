/*
 * Stamps a fixed, semi-transparent text label onto an image file and saves the result as a new
 * JPEG. generateWatermark picks the cache directory and hands off to runWatermark. runWatermark
 * does all decoding, drawing and writing on the IO dispatcher and reports any thrown error as a
 * failed Result. Both bitmaps are recycled in finally blocks whatever the outcome.
 */
package com.jalderel.ai.util.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WatermarkGenerator {

    private const val TEXT = "AI Generated · Lumora"

    /**
     * Draws [TEXT] in the bottom-right corner of the image at [sourcePath] and saves it
     * as a JPEG in the cache directory.
     *
     * @return A [Result] with the absolute path to the watermarked JPEG file, or the failure
     * if the image could not be decoded, copied or written.
     */
    @JvmStatic
    suspend fun generateWatermark(context: Context, sourcePath: String): Result<String> {
        val outputDir = context.cacheDir
        return runWatermark(context, sourcePath, outputDir)
    }

    suspend fun runWatermark(context: Context, sourcePath: String, outputDir: File): Result<String> =
        withContext(Dispatchers.IO) {
        // runCatching turns every Throwable thrown inside, including the OutOfMemoryError below,
        // into a failed Result.
        runCatching {
            val source = BitmapFactory.decodeFile(sourcePath)
                ?: throw IllegalArgumentException("Cannot decode: $sourcePath")
            // The nested try blocks recycle the copy first and then the decoded source, on success
            // or failure.
            try {
                val mutable = source.copy(Bitmap.Config.ARGB_8888, true)
                    ?: throw OutOfMemoryError("Failed to copy bitmap")
                try {
                    val canvas = Canvas(mutable)
                    val density = context.resources.displayMetrics.density
                    // Padding and text size scale with screen density, not image size: at density
                    // 2.0, the padding is 32 px and the text is 20 px.
                    val paddingPx = 16f * density

                    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.WHITE
                        textSize = 10f * density
                        // Alpha is set after color because assigning color also replaces the
                        // alpha.
                        alpha = 128
                        setShadowLayer(4f, 2f, 2f, Color.argb(128, 0, 0, 0))
                    }

                    val textWidth = paint.measureText(TEXT)
                    // x puts the text's right edge paddingPx from the right border, and y is the
                    // baseline; for example, width 1080, text width 200 and padding 32 give x =
                    // 848.
                    canvas.drawText(
                        TEXT,
                        mutable.width - textWidth - paddingPx,
                        mutable.height - paddingPx,
                        paint,
                    )

                    // If the output directory does not exist, FileOutputStream throws, and the
                    // Result reports a failure.
                    val outputFile = File(outputDir, "watermark_${System.currentTimeMillis()}.jpg")
                    FileOutputStream(outputFile).use { stream ->
                        mutable.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    }
                    // The absolute path becomes the success value of the Result.
                    outputFile.absolutePath
                } finally {
                    mutable.recycle()
                }
            } finally {
                source.recycle()
            }
        }
    }
}
