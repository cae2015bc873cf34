/*
 * Activity base that inflates a view binding, sets its root as the content view, and drives the UI
 * from an MviStore. Two coroutines collect the store's state and side-effect flows while the
 * activity is at least STARTED, passing each value to renderState or handleSideEffect. Subclasses
 * supply the binding, the store and both handlers.
 */
package com.jalderel.ai.ui.base

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import kotlinx.coroutines.launch

abstract class MviActivity<S : Any, VB : ViewBinding> : AdaptiveBaseActivity() {

    private var binding: VB? = null

    abstract fun createBinding(): VB
    abstract fun getStore(): MviStore<S>

    abstract fun renderState(state: S)
    abstract fun handleSideEffect(sideEffect: SideEffect)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate, so edge-to-edge and the back callback are set first.
        // setContentView(View) then applies insets to the binding root.
        val vb = createBinding()
        this.binding = vb
        setContentView(vb.root)

        lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarts on each start, so nothing is
            // rendered while the activity is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getStore().state.collect { state ->
                    renderState(state)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getStore().sideEffects.collect { effect ->
                    handleSideEffect(effect)
                }
            }
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Releases the binding so its views are not held after destruction.
        binding = null
    }
}
