package com.jalderel.ai.feature.create.mv.generation

import androidx.activity.ComponentActivity
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

/**
 * Resolves [FastAgentSessionViewModel] from the activity's view-model store
 * and Koin scope, passing [parameters] as its definition parameters.
 */
@OptIn(KoinInternalApi::class)
internal fun  FastAgentViewModelProvider(activity: ComponentActivity, parameters: com.jalderel.ai.feature.create.mv.generation.MvAgentKindFunction?): FastAgentSessionViewModel = resolveViewModel(
        FastAgentSessionViewModel::class,
        viewModelStore = activity.viewModelStore,
        extras = activity.defaultViewModelCreationExtras,
        scope = activity.getKoinScope(),
        parameters = parameters?.let { kind -> { kind.invoke() as org.koin.core.parameter.ParametersHolder } },
    )
