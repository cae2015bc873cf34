/*
 * Supplies UploadService to AvatarCropActivity by resolving it from the activity's Koin scope,
 * using the activity as ComponentCallbacks, each time the provider is invoked.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.upload.UploadService
import org.koin.android.ext.android.getKoinScope

class UploadServiceProvider(activity: AvatarCropActivity) : () -> UploadService {
    private val thisInject: ComponentCallbacks = activity

    override fun invoke(): UploadService = thisInject.getKoinScope().get(UploadService::class, null, null)
}
