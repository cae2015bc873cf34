/*
 * Gives a ViewModelProvider the final preview view model. The factory supplies the application
 * context, the final service it was given, and a preview cache manager built on a downloader.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalderel.ai.spec.fast.final_.FastFinalService
import okhttp3.OkHttpClient

class FastFinalPreviewViewModelFactory(
    context: Context,
    private val finalService: FastFinalService
) : ViewModelProvider.Factory {
    /**
     * Only the application context is kept, so the view model never holds the caller's own
     * context.
     */
    private val appContext = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws IllegalArgumentException, which keeps the unchecked
        // cast below sound.
        require(modelClass.isAssignableFrom(FastFinalPreviewViewModel::class.java))
        // Each call creates its own OkHttpClient and cache manager, so view models never share
        // them.
        return FastFinalPreviewViewModel(
            context = appContext,
            finalService = finalService,
            rawAssetLoader = PreviewCacheManager(appContext, PreviewDownloader(OkHttpClient.Builder().build()))
        ) as T
    }
}
