/*
 * Shows a centered dialog of the user's assets in one of three states read from the "state"
 * argument: logged out, empty or with content. onCreateView binds eight required child views under
 * a FrameLayout root. onViewCreated uses the state to decide which panels and buttons are visible
 * and what the primary button says. Only in the content state does it fill a three-column grid
 * with scene presets. It then gives every button a listener, and the primary button's listener
 * also receives the state.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.briviren.MyAssetsClickListener
import app.briviren.BriviRenScenePresets
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.workspace.AssetsState
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import views.FastFinalFullscreenBinding
import ui.adapters.SelectableItemAdapter

class BriviRenMyAssetsDialogFragment : AppCenterSheetDialogFragment() {
    override fun getWidth() = 343
    override fun getDimAmount() = 0.55f

    /**
     * Holds the views only between onCreateView and onDestroyView.
     */
    private var _binding: FastFinalFullscreenBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned only in the CONTENT branch of onViewCreated, so it stays null in the logged-out and
     * empty states and readers must handle null.
     */
    internal var adapter: SelectableItemAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_photo_karaoke_my_assets, container, false)
        // Bind the required child views; the first missing one is reported by its resource name.
        var missingId = R.id.btn_cancel
        val cancelButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_cancel)
        if (cancelButton != null) {
            missingId = R.id.btn_close
            val closeButton = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_close)
            if (closeButton != null) {
                missingId = R.id.btn_continue
                val continueButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_continue)
                if (continueButton != null) {
                    missingId = R.id.btn_primary
                    val primaryButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_primary)
                    if (primaryButton != null) {
                        missingId = R.id.footer_dual
                        val footerDual = ViewBindings.findChildViewById<LinearLayout>(view, R.id.footer_dual)
                        if (footerDual != null) {
                            missingId = R.id.rv_assets
                            val rvAssets = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_assets)
                            if (rvAssets != null) {
                                missingId = R.id.state_empty
                                val stateEmpty = ViewBindings.findChildViewById<LinearLayout>(view, R.id.state_empty)
                                if (stateEmpty != null) {
                                    missingId = R.id.state_logged_out
                                    val stateLoggedOut =
                                        ViewBindings.findChildViewById<LinearLayout>(view, R.id.state_logged_out)
                                    if (stateLoggedOut != null) {
                                        // The cast assumes the layout root is a FrameLayout;
                                        // another root type throws ClassCastException.
                                        val root = view as FrameLayout
                                        _binding = FastFinalFullscreenBinding(
                                            root, cancelButton, closeButton, continueButton, primaryButton,
                                            footerDual, rvAssets, stateEmpty, stateLoggedOut, 3,
                                        )
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the package-qualified name, so when only the grid is absent the
        // message ends in id/rv_assets.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after super lets the views be collected.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An absent or unrecognized "state" falls back to EMPTY, which shows the empty panel and a
        // primary button labelled generate images.
        val state = runCatching { AssetsState.valueOf(requireArguments().getString("state").orEmpty()) }
            .getOrDefault(AssetsState.EMPTY)
        val hasContent = state == AssetsState.CONTENT
        val loggedOut = state == AssetsState.LOGGED_OUT

        // LOGGED_OUT shows only its panel and a log-in primary button; EMPTY shows its panel and a
        // generate-images primary button; CONTENT shows the grid and two-button footer and hides
        // the primary button. A state matching none of the three hides all panels and keeps the
        // generate label.
        binding.stateLoggedOut.isVisible = loggedOut
        binding.stateEmpty.isVisible = state == AssetsState.EMPTY
        binding.rvAssets.isVisible = hasContent
        binding.footerDual.isVisible = hasContent
        binding.primaryButton.isVisible = !hasContent
        binding.primaryButton.setText(if (loggedOut) R.string.create_workspace_log_in else R.string.create_workspace_generate_images)

        if (hasContent) {
            // The grid always shows the SOLO presets, whatever persona the workspace uses, copied
            // into a new ArrayList for the adapter.
            val all = BriviRenScenePresets.scenesFor(PhotoPersona.SOLO)
            // Each item event builds a new SwitchLambda with this fragment and 29 and invokes it
            // with the item; the third adapter argument is null here.
            adapter = SelectableItemAdapter(ArrayList(all), { SwitchLambda(this, 29)(it) }, null)
            // Three columns, the same grid width as the scene picker dialog.
            binding.rvAssets.layoutManager = GridLayoutManager(requireContext(), 3)
            binding.rvAssets.adapter = adapter
        }

        binding.closeButton.setOnClickListener(MyAssetsClickListener(this, 0))
        binding.cancelButton.setOnClickListener(MyAssetsClickListener(this, 1))
        binding.continueButton.setOnClickListener(MyAssetsClickListener(this, 2))
        // Unlike the other buttons, this listener receives the resolved state, the only value that
        // differs between the log-in and generate cases.
        binding.primaryButton.setOnClickListener(ClickRouter(26, state, this))
    }
}
