package com.jalderel.ai.feature.profile.userinfo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.IntentCompat
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity

/**
 * Crops the picked picture (extra "image_uri") to a square, uploads it and answers RESULT_OK with
 * "result_url" (ActionClickListener kind 0, AvatarUploadCollector).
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
        binding.btnConfirm.setOnClickListener(ActionClickListener(this, 0))

        val uri = IntentCompat.getParcelableExtra(intent, "image_uri", Uri::class.java)
        val bitmap = uri?.let { decode(it) }
        if (bitmap == null) {
            Toast.makeText(this, R.string.profile_update_avatar_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        (binding.ivCropPreview as AvatarCropImageView).setSourceBitmap(bitmap)
    }

    /** While uploading the confirm button is off and the progress shows. */
    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnConfirm.isEnabled = !loading
    }

    /** Decodes the picture, halving it until its longer side is at most 2048 px. */
    private fun decode(uri: Uri): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }.getOrNull()
}
