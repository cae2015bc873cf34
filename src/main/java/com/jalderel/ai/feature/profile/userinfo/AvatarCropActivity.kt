/*
 * Turns a picked picture into an uploaded square avatar. onCreate reads the picture's uri, decodes
 * it at a reduced size and hands it to the crop view, or shows a toast and closes if anything is
 * missing. On confirm, confirmCrop inverts the view's drawMatrix to map the on-screen crop square
 * back into bitmap pixels, cuts that region out and scales it to 1024x1024. It then writes a JPEG
 * to the cache directory, turns on the loading state and starts uploadAvatar in lifecycleScope.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Crops the picked picture (extra "image_uri") to a square, uploads it and answers RESULT_OK with
 * "result_url" (confirmCrop, AvatarUploadCollector).
 */
class AvatarCropActivity : AdaptiveBaseActivity() {

    /** The views of activity_avatar_crop. */
    class AvatarCropBinding(
        val root: View,
        val ivCropPreview: ImageView,
        val btnConfirm: View,
        val btnCancel: View,
        val progress: View,
    )

    /**
     * Assigned in onCreate before either click listener can fire.
     */
    lateinit var binding: AvatarCropBinding
    val uploadService by lazy(UploadServiceProvider(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_avatar_crop, null, false)
        binding = AvatarCropBinding(
            root,
            root.findViewById(R.id.ivCropPreview),
            root.findViewById(R.id.btnCropConfirm),
            root.findViewById(R.id.btnCropCancel),
            root.findViewById(R.id.cropProgress),
        )
        setContentView(root)
        binding.btnCancel.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener { confirmCrop() }

        val uri = IntentCompat.getParcelableExtra(intent, "image_uri", Uri::class.java)
        val bitmap = uri?.let { decode(it) }
        // Both a missing extra and a failed decode end here, so setSourceBitmap is never reached
        // with null.
        if (bitmap == null) {
            Toast.makeText(this, R.string.profile_update_avatar_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        (binding.ivCropPreview as AvatarCropImageView).setSourceBitmap(bitmap)
    }

    /** The confirm click: crops the square, writes it to a temp JPEG and uploads it. */
    fun confirmCrop() {
        val activity = this
        val b = activity.binding
        val aiv = b.ivCropPreview as AvatarCropImageView
        // With no bitmap, out is null and the click does nothing.
        val src = aiv.sourceBitmap
        // 截取裁剪框内的区域并缩放为 1024x1024
        val out = src?.let { s ->
            val m = Matrix()
            // drawMatrix maps bitmap pixels to view pixels, so its inverse maps the crop square
            // into bitmap pixels; a matrix that cannot be inverted gives no crop.
            if (!aiv.drawMatrix.invert(m)) null else {
                val rect = RectF()
                m.mapRect(rect, aiv.cropRect())
                // Example: a 2000x1500 bitmap in a 1000x1000 view has a crop square of 100..900
                // and a scale of 0.5333, drawn at offset (-33.3, 100); the inverse gives x
                // 250..1750 and y 0..1500, a 1500x1500 crop. Clamping keeps the rectangle inside
                // the bitmap.
                val x = rect.left.coerceIn(0f, s.width.toFloat())
                val y = rect.top.coerceIn(0f, s.height.toFloat())
                val right = rect.right.coerceIn(0f, s.width.toFloat())
                val bottom = rect.bottom.coerceIn(0f, s.height.toFloat())
                // toInt truncates; an empty or inverted rectangle gives no output.
                val w = (right - x).toInt()
                val h = (bottom - y).toInt()
                if (w <= 0 || h <= 0) null else {
                    val cropped = Bitmap.createBitmap(s, x.toInt(), y.toInt(), w, h)
                    val scaled = Bitmap.createScaledBitmap(cropped, 1024, 1024, true)
                    // createBitmap can return the source itself, and createScaledBitmap can return
                    // its input, so only a distinct intermediate bitmap is recycled.
                    if (cropped != s && cropped != scaled) cropped.recycle()
                    scaled
                }
            }
        }
        out?.let { bitmap ->
            val tmp = File(activity.cacheDir, "avatar_${UUID.randomUUID()}.jpg")
            tmp.outputStream().use { os -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os) }
            activity.setLoading(true)
            // A fresh random key under avatars/ for each upload.
            val key = "avatars/${UUID.randomUUID()}.jpg"
            val req = UploadRequest(tmp.absolutePath, key, "image/jpeg")
            // The upload runs in lifecycleScope, so it is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch {
                activity.uploadAvatar(req, tmp)
            }
        }
    }

    /** While uploading the confirm button is off and the progress shows. */
    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnConfirm.isEnabled = !loading
    }

    /** Decodes the picture, halving it until its longer side is at most 2048 px. */
    private fun decode(uri: Uri): Bitmap? = runCatching {
        // The first pass reads only the dimensions; no pixels are allocated.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Example: 5000x3000 gives 5000, then 2500, then 1250, so the sample size is 4. If the
        // bounds could not be read, outWidth is -1 and the size stays 1. Any exception makes
        // decode return null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }.getOrNull()
}
