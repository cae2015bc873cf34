/*
 * A function object that returns the given activity's default ViewModel factory each time it is
 * called.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
