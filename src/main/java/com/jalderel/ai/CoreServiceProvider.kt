package com.jalderel.ai

import config.apienv.ApiEnvStore
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of ApiEnvStore from the application's scope.
class CoreServiceProvider(private val application: JalderelApplication) : Function0<ApiEnvStore> {
    /**
     * The scope is queried on every invoke; nothing is cached here.
     */
    override fun invoke(): ApiEnvStore = application.getKoinScope().get<ApiEnvStore>()
}
