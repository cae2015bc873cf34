/*
 * Returns the given activity's ViewModelStore each time it is called.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
