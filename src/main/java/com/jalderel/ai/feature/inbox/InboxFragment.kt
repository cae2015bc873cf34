/*
 * Shows the notification list and drives it through InboxStore. onViewCreated wires the list, pull
 * to refresh and retry. While the view is started, one coroutine renders state and another handles
 * side effects. A navigation effect stacks the detail fragment over the list, and an error becomes
 * a toast. The first load is sent only when there is no saved state.
 */
package com.jalderel.ai.feature.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listener.DelegatingAdapter
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.inbox.detail.NotificationDetailFragment
import kotlinx.coroutines.launch

/**
 * Inbox tab (tab 4): the notification list from NotificationService, with pull to refresh, a retry
 * view and the notification detail on top of the list.
 */
class InboxFragment : Fragment() {

    /**
     * Resolved once, without locking, and shared by the store, extras and factory providers, so
     * all three use the same owner.
     */
    private val ownerDelegate = lazy(LazyThreadSafetyMode.NONE, ViewModelOwnerProvider(FragmentProvider(this)))

    /**
     * The JvmName keeps this getter from clashing with getStore below on the JVM.
     */
    @get:JvmName("storeProperty")
    val store: InboxStore by createViewModelLazy(
        InboxStore::class,
        ViewModelStoreProvider(ownerDelegate),
        InboxViewModelExtrasProvider(ownerDelegate),
        InboxViewModelFactoryProvider(this, ownerDelegate),
    )

    /** The notification service, resolved from Koin on first use. */
    val lazyHolder: Lazy<com.jalderel.ai.spec.notification.NotificationService> = lazy(NotificationServiceProvider(this))

    private val adapter = NotificationAdapter { SwitchLambda(this, 22).invoke(it) }

    fun getStore(): InboxStore = store

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_inbox, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.inbox_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.inbox_swipe_refresh)
        refresh.setOnRefreshListener(DelegatingAdapter(this, 24))
        view.findViewById<View>(R.id.inbox_retry).setOnClickListener(androidx.navigation.SharedClickListener(this, 28))

        viewLifecycleOwner.lifecycleScope.launch { LifecycleCollectorLambda(this@InboxFragment).invoke() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors stop when the view drops below STARTED and start again on the next
            // start, so render never runs against a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // State gets its own child coroutine because the side-effect collect below
                // suspends for as long as the block runs.
                launch { store.state.collect { render(view, it) } }
                store.sideEffects.collect { effect ->
                    when (effect) {
                        is InboxSideEffect.NavigateToDetail -> showDetail(effect)
                        is InboxSideEffect.ShowError ->
                            Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Skipped after recreation, since the store survives it and still holds the list.
        if (savedInstanceState == null) store.send(InboxUserIntent.LoadNotifications)
    }

    /**
     * The spinner shows only while loading with an empty list, so a refresh over existing rows
     * shows just the swipe indicator. Once loading ends with nothing listed, a set error shows the
     * error view and a null error shows the empty view. For example, not loading, no items and a
     * null error gives the empty view.
     */
    private fun render(view: View, state: InboxState) {
        adapter.submitList(state.notifications)
        view.findViewById<SwipeRefreshLayout>(R.id.inbox_swipe_refresh).isRefreshing = state.isRefreshing
        val empty = state.notifications.isEmpty()
        view.findViewById<View>(R.id.inbox_progress).visibility =
            if (state.isLoading && empty) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.inbox_error).visibility =
            if (!state.isLoading && empty && state.error != null) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.inbox_empty).visibility =
            if (!state.isLoading && empty && state.error == null) View.VISIBLE else View.GONE
    }

    private fun showDetail(effect: InboxSideEffect.NavigateToDetail) {
        // The detail goes into a child container over the list and onto the back stack, so back
        // removes it and the list shows again.
        val detail = NotificationDetailFragment().apply { arguments = bundleOf("notification_item" to effect.item) }
        childFragmentManager.beginTransaction()
            .add(R.id.inbox_detail_container, detail)
            .addToBackStack("notification_detail")
            .commit()
    }
}
