/*
 * Handles the two activity results of AvatarPreviewDialog. Kind 0 takes a picked image Uri and
 * starts AvatarCropActivity through cropLauncher. Any other kind reads the crop activity's result
 * and publishes the uploaded URL to the parent.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

class AvatarResultCallback(val dialog: AvatarPreviewDialog, val kind: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                // A null Uri ends here without launching anything.
                val uri = result as Uri? ?: return
                val intent = Intent(dialog.requireContext(), AvatarCropActivity::class.java)
                intent.putExtra("image_uri", uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // FLAG_GRANT_READ_URI_PERMISSION applies to Uris in the intent's clip data, so
                // attaching the Uri as a clip lets the crop activity read it.
                val clip = ClipData.newRawUri("", uri)
                intent.clipData = clip
                dialog.cropLauncher.launch(intent, null)
            }
            else -> {
                val res = result as ActivityResult
                // Missing data or a missing result_url, which AvatarUploadCollector only sets on
                // completion, returns without dismissing the dialog.
                val url = res.data?.getStringExtra("result_url") ?: return
                dialog.setFragmentResult("avatar_preview_request", bundleOf("result_avatar_url" to url))
                dialog.dismiss()
            }
        }
    }
}
