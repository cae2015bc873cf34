/*
 * Registers the back callback with the dispatcher under the given lifecycle owner when the
 * disposable effect starts. It returns a disposal that removes the callback again, so the
 * registration lasts only as long as the effect does.
 */
package androidx.activity.compose

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

class BackCallbackRegistration(
    private val backDispatcher: OnBackPressedDispatcher,
    private val lifecycleOwner: LifecycleOwner,
    private val backCallback: androidx.activity.OnBackPressedCallback
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        backDispatcher.addCallback(lifecycleOwner, backCallback)
        return scope.onDispose { backCallback.remove() }
    }
}
