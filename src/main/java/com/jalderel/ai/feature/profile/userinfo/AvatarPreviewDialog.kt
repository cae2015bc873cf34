package com.jalderel.ai.feature.profile.userinfo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import coil.load
import com.jalderel.ai.R

/**
 * Shows the current avatar (argument "arg_avatar_url"). "Change photo" picks an image, crops and
 * uploads it in AvatarCropActivity; the new URL goes back as "result_avatar_url" under the request
 * key "avatar_preview_request" (AvatarResultCallback).
 */
class AvatarPreviewDialog : DialogFragment() {

    @JvmField
    val imagePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            AvatarResultCallback(this, 0).onActivityResult(uri)
        }

    @JvmField
    val cropLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            AvatarResultCallback(this, 1).onActivityResult(result)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_avatar_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("arg_avatar_url")?.takeIf { it.isNotBlank() }?.let {
            view.findViewById<ImageView>(R.id.ivAvatarPreview).load(it)
        }
        view.findViewById<View>(R.id.btnAvatarClose).setOnClickListener(AvatarPreviewClickListener(this, 0))
        view.findViewById<View>(R.id.btnAvatarChange).setOnClickListener(AvatarPreviewClickListener(this, 1))
    }

    companion object {
        /** Boolean result: the user asked to change the photo. */
        const val RESULT_CHANGE_PHOTO = "result_change_photo"
    }
}
