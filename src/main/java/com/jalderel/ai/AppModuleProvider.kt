package com.jalderel.ai

import org.koin.dsl.KoinAppDeclaration

/** Creates the app's Koin configuration: the Android context and the modules of AppModules (SwitchLambda kind 0). */
object AppModuleProvider {
    fun create(application: () -> JalderelApplication): KoinAppDeclaration = {
        SwitchLambda(application(), 0).invoke(this)
    }
}
