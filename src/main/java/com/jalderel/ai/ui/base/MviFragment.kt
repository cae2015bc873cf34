/*
 * Fragment base that inflates a view binding in onCreateView and drives its UI from an MviStore.
 * Once the view exists, two coroutines scoped to the view lifecycle collect the store's state and
 * side effects while that lifecycle is at least STARTED. They pass each value to renderState or
 * handleSideEffect. The binding is cleared in onDestroyView, so it is only usable while the view
 * exists.
 */
package com.jalderel.ai.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch

abstract class MviFragment<S : Any, VB : ViewBinding> : AdaptiveBaseFragment() {

    private var _binding: VB? = null

    /** Valid from onCreateView to onDestroyView. */
    protected val binding: VB get() = _binding!!

    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): VB
    abstract fun getStore(): MviStore<S>
    abstract fun renderState(state: S)
    abstract fun handleSideEffect(sideEffect: SideEffect)

    /**
     * Final, so every subclass view goes through createBinding and is stored in _binding before
     * binding is read.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val vb = createBinding(inflater, container)
        _binding = vb
        return vb.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so reading binding after this point throws.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to viewLifecycleOwner, not the fragment, so a recreated view gets fresh
        // collectors. Collection stops when the view drops below STARTED, which happens before
        // _binding is cleared, so renderState can use binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getStore().state.collect { state ->
                    renderState(state)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getStore().sideEffects.collect { effect ->
                    handleSideEffect(effect)
                }
            }
        }
    }
}
