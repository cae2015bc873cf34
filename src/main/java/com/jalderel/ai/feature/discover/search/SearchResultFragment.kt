/*
 * Hosts a search results screen built once the view exists: category tabs, three result lists with
 * their layout managers, then coroutines on the view lifecycle that run collectState and the
 * package's side-effect and command collectors. A query from the fragment arguments is sent to the
 * SearchStore as a Search intent, so results come back through those collectors, not from the
 * fragment itself. The binding is usable only between onCreateView and onDestroyView.
 */
package com.jalderel.ai.feature.discover.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jalderel.ai.databinding.FragmentSearchResultBinding
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambda
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import com.jalderel.ai.feature.discover.search.collectCommands as collectCommandsWhenStarted
import com.jalderel.ai.feature.discover.search.collectSideEffects as collectSideEffectsWhenStarted

class SearchResultFragment : Fragment() {

    /**
     * Cleared in onDestroyView so the fragment keeps no reference to a destroyed view hierarchy.
     */
    private var _binding: FragmentSearchResultBinding? = null
    lateinit var worksAdapter: CharacterPickerAdapter
    lateinit var songsAdapter: CharacterPickerAdapter
    lateinit var templatesAdapter: CharacterPickerAdapter
    internal val viewModel: SearchStore by viewModels()
    /**
     * Renames the JVM getter because the property's default getter getSearchStore would clash with
     * the getSearchStore() function below; all three accessors return the same viewModel.
     */
    @get:JvmName("searchStoreProperty")
    internal val searchStore: SearchStore get() = viewModel

    internal fun getSearchStore(): SearchStore = viewModel

    // All categories except WORKS are shown as tabs
    internal val filterCategories: List<SearchCategory>
        get() = SearchCategory.entries.filter { it != SearchCategory.WORKS }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSearchResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tabs are added before the listener is attached, so selecting the first added tab does
        // not reach SearchTabListener; adapters are created before the collectors launch, so the
        // lateinit adapter fields are set by then.
        setupTabs()
        setupTabListener()
        setupResultAdapters()
        collectStateFlow()
        collectSideEffects()
        collectCommands()
        // A missing argument becomes an empty string, and a blank query such as "  " sends no
        // intent.
        val query = arguments?.getString("query").orEmpty()
        if (query.isNotBlank()) {
            viewModel.send(SearchUserIntent.Search(query))
        }
    }
    // --- TabLayout ---

    internal fun setupTabs() {
        binding.tabCategory.apply {
            // Clearing first keeps repeated calls from adding duplicate tabs.
            removeAllTabs()
            filterCategories.forEach { cat ->
                addTab(newTab().setText(cat.label))
            }
        }
    }

    private fun setupTabListener() {
        binding.tabCategory.addOnTabSelectedListener(SearchTabListener(this))
    }

    private fun setupResultAdapters() {

        songsAdapter = CharacterPickerAdapter(SearchResultClickHandler(this, 0))
        binding.rvSongs.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSongs.adapter = songsAdapter

        templatesAdapter = CharacterPickerAdapter(SearchResultClickHandler(this, 1), 0.toByte())
        binding.rvTemplates.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        binding.rvTemplates.adapter = templatesAdapter

        worksAdapter = CharacterPickerAdapter(FastWorkspaceLambda(this, 2))
        binding.rvWorks.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        binding.rvWorks.adapter = worksAdapter
    }

    // --- Observation & Command ---

    private fun collectStateFlow() {
        viewLifecycleOwner.lifecycleScope.launch { collectState() }
    }

    private fun collectSideEffects() {
        // The imported alias is needed because inside this class an unqualified
        // collectSideEffects() would call this member function itself.
        viewLifecycleOwner.lifecycleScope.launch { collectSideEffectsWhenStarted() }
    }

    private fun collectCommands() {
        viewLifecycleOwner.lifecycleScope.launch { collectCommandsWhenStarted() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
