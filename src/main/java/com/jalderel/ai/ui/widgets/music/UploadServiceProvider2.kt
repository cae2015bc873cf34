/*
 * Looks up UploadService in the given fragment's Koin scope each time it is invoked, with no
 * qualifier or parameters, so the result is whatever that scope binds for the type.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.upload.UploadService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class UploadServiceProvider2(fragment: MusicPickerFragment) : Function0<UploadService> {
    val owner: ComponentCallbacks = fragment
    val qualifier: Qualifier? = null
    val parameters: (() -> ParametersHolder)? = null
    override fun invoke(): UploadService {
        val scope = owner.getKoinScope()
        return scope.get(UploadService::class, qualifier, parameters)
    }
}
