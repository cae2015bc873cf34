/*
 * Resolves MvAgentGenerationViewModel through Koin, using the activity's view-model store, its
 * default creation extras and its Koin scope, without definition parameters.
 */
package com.jalderel.ai.feature.create.mv.generation

import androidx.activity.ComponentActivity
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

/**
 * The opt-in is required because resolveViewModel is marked as internal Koin API.
 */
@OptIn(KoinInternalApi::class)
internal fun  MvAgentViewModelProvider(activity: ComponentActivity): MvAgentGenerationViewModel =
    resolveViewModel(
        MvAgentGenerationViewModel::class,
        viewModelStore  = activity.viewModelStore,
        extras          = activity.defaultViewModelCreationExtras,
        scope           = activity.getKoinScope(),
    )
