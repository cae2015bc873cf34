/*
 * Dialog that lists generated-image assets in a two-column grid, backed by
 * FastReferenceAssetPickerViewModel. Loads are started by the session collector and by the retry
 * and load-more buttons, each of which reads the current search text. ViewModel state then flows
 * into the adapter and renderAssetState. Tapping an asset posts its image URL, its display name
 * and the target slot under RESULT_KEY, then closes the dialog.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetService
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper.scheduleTouchDelegate as bindScreenInsetsToActions

/**
 * Asset picker that must be created with a "target_slot" argument. A pick returns that slot as "action", the URI
 * and a display name under RESULT_KEY, posted to the manager that showed this dialog.
 */
class FastReferenceAssetPickerDialogFragment : AppCenterSheetDialogFragment() {

    override fun getHorizontalMargin(): Int = 20
    override fun getTopMargin(): Int = 50
    override fun getBottomMargin(): Int = 50

    internal val viewModel by viewModel<FastReferenceAssetPickerViewModel>()
    private val assetService by inject<FastReferenceAssetService>()
    /**
     * Created with the fragment, but the click lambda only runs once the view exists.
     * requireArguments throws if the dialog was created without arguments. A blank asset name
     * falls back to the id as text, so a nameless asset with id 42 returns "42".
     */
    internal val assetAdapter = CharacterPickerAdapter({ asset: FastReferenceAsset ->
        setFragmentResult(
            RESULT_KEY,
            bundleOf(
                "action"              to requireArguments().getString("target_slot"),
                "result_uploaded_uri" to asset.imgUrl,
                "result_display_name" to (asset.name.ifBlank { asset.id.toString() })
            )
        )
        dismiss()
    }, 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.sheet_fast_reference_assets, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnClose = view.findViewById<ImageView>(R.id.btn_close)
        val btnRetry = view.findViewById<TextView>(R.id.btn_retry)
        val btnLoadMore = view.findViewById<TextView>(R.id.btn_load_more)
        val rvAssets = view.findViewById<RecyclerView>(R.id.rv_assets)

        rvAssets.layoutManager = GridLayoutManager(requireContext(), 2)
        rvAssets.adapter = assetAdapter

        btnClose.setOnClickListener { dismiss() }
        // Retry passes refresh = false, which empties the list and loads the first page again for
        // the typed query.
        btnRetry.setOnClickListener {
            val query = view.findViewById<EditText>(R.id.input_search).text.toString()
            viewModel.loadAssets(query = query, refresh = false)
        }
        // Load more passes refresh = true, which continues from the stored nextAnchor and appends
        // the new page to the current items.
        btnLoadMore.setOnClickListener {
            val query = view.findViewById<EditText>(R.id.input_search).text.toString()
            viewModel.loadAssets(query = query, refresh = true)
        }

        bindScreenInsetsToActions(view as ViewGroup, listOf(btnClose, btnRetry, btnLoadMore))
        // The session collector loads the first page once signed in (ScreenStateCollector kind 11); the preview collector renders the list.
        viewLifecycleOwner.lifecycleScope.launch { collectLifecycle(view) }

        viewLifecycleOwner.lifecycleScope.launch {
            // ViewModel drives the UI layer (items, empty state, pagination, loading overlay)
            viewModel.stateFlow.collect { state ->
                assetAdapter.submitList(state.items)
                // The views are looked up by id again on every emission and passed along with the
                // whole state.
                renderAssetState(
                    emptyView        = view.findViewById(R.id.asset_empty),
                    paginationView   = view.findViewById(R.id.asset_pagination),
                    loadingOverlay   = view.findViewById(R.id.asset_loading_overlay),
                    loadMoreProgress = view.findViewById(R.id.load_more_progress),
                    loadMoreText     = view.findViewById(R.id.btn_load_more),
                    state            = state
                )
            }
        }
    }

    companion object {
        /**
         * CharacterPickerBottomSheet listens for this key on its child fragment manager.
         */
        const val RESULT_KEY = "fast_reference_asset_result"
    }
}
