/*
 * Turns values from three flows into screen updates, with one instance per flow. The mode given to
 * the constructor fixes how each value is cast and handled: 0 as a Boolean mute flag for the
 * selected card, 1 as an OnbeatTemplateState rendered into the adapter, indicators and tag row,
 * and any other value as a SideEffect that navigates or shows a toast. Every branch reads and
 * writes fields held by the activity.
 */
package com.jalderel.ai.feature.create.onbeat.template

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.Toast

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.Route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TemplateUiCollector(
    private val activity: OnbeatTemplateActivity,
    private val mode: Int, // 0=Mute, 1=State, 2=SideEffect
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (mode) {
            0 -> {
                // A value that is not a Boolean throws ClassCastException here, and the casts in
                // the other branches behave the same way.
                val muted = value as Boolean
                with(activity) {
                    // A repeated equal value does nothing, so the controller and the row are not
                    // touched again.
                    if (templateAdapter.muted != muted) {
                        templateAdapter.muted = muted
                        // With no selected card, only the adapter's flag changes.
                        templateAdapter.selectedCardId?.let { selectedCardId ->
                            val controller = templateAdapter.cpsm
                            controller.setMuted(selectedCardId, muted)
                            // indexOfFirst gives -1 when the selected card is no longer listed, so
                            // no row is rebound; otherwise only that row gets a partial rebind
                            // with MUTE_PAYLOAD.
                            val position = templateAdapter.currentList.indexOfFirst { it.id == selectedCardId }
                            if (position >= 0) {
                                templateAdapter.notifyItemChanged(position, OnbeatTemplateAdapter.MUTE_PAYLOAD)
                            }
                        }
                    }
                }
            }
            1 -> {
                val state = value as OnbeatTemplateState
                with(activity) {
                    templateAdapter.submitList(state.templates)

                    if (state.isLoadingMore) {
                        val indicator = binding.loadMoreIndicator
                        // Cancels any pending delayed post, so a runnable queued when an earlier
                        // load stopped cannot fire during this one.
                        indicator.removeCallbacks(loadMoreRunnable)
                        // The shown time is only recorded when the indicator turns visible, so
                        // consecutive loading states do not restart the window.
                        if (indicator.visibility != View.VISIBLE) {
                            indicator.visibility = View.VISIBLE
                            lastLoadMoreShownAt = SystemClock.uptimeMillis()
                        }
                    } else if (binding.loadMoreIndicator.visibility == View.VISIBLE) {
                        // Keeps the indicator up for at least 450 ms in total. If it was shown at
                        // 1000 and loading stops at 1300, the result is 150, which is posted as a
                        // delay; if loading stops at 1500, the result is -50 and the indicator is
                        // hidden at once.
                        val remaining = 200L + 250L - (SystemClock.uptimeMillis() - lastLoadMoreShownAt)
                        binding.loadMoreIndicator.removeCallbacks(loadMoreRunnable)
                        if (remaining <= 0L) {
                            binding.loadMoreIndicator.visibility = View.GONE
                        } else {
                            binding.loadMoreIndicator.postDelayed(loadMoreRunnable, remaining)
                        }
                    }

                    // The full-screen spinner appears only while loading with no templates yet; a
                    // reload over existing items leaves it hidden.
                    val showLoading = state.isLoadingTemplates && state.templates.isEmpty()
                    binding.loadingIndicator.visibility = if (showLoading) View.VISIBLE else View.GONE
                    // Refreshing is cleared once loading ends, but it is never set here.
                    if (!state.isLoadingTemplates) binding.swipeRefresh.isRefreshing = false

                    // The empty state and the list are never visible together, and the empty state
                    // waits until loading has finished.
                    val showEmpty = !state.isLoadingTemplates && state.templates.isEmpty()
                    binding.emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
                    binding.recyclerView.visibility = if (showEmpty) View.GONE else View.VISIBLE

                    // A missing selected label maps to Long.MAX_VALUE, so the All choice can be
                    // compared with currentLabelId like a real id.
                    val selectedId = state.selectedLabel?.id ?: Long.MAX_VALUE
                    // Labels are compared by reference: a new but equal list still rebuilds the
                    // tags, while the same instance with the same selection skips the rebuild.
                    if (state.effectLabels !== currentLabels || selectedId != currentLabelId) {
                        currentLabels = state.effectLabels
                        currentLabelId = selectedId
                        val container = binding.tagContainer
                        // Tags are rebuilt from scratch: All comes first, then one view per label
                        // in list order, and each sends SelectTag on click.
                        container.removeAllViews()
                        container.addView(
                            createTagView(
                                getString(R.string.onbeat_tag_all),
                                selected = state.selectedLabel == null,
                                onClick = { viewModel.send(TemplateUserIntent.SelectTag(null)) },
                            ),
                        )
                        state.effectLabels.forEach { label ->
                            container.addView(
                                createTagView(label.labelName, state.selectedLabel?.id == label.id) {
                                    viewModel.send(TemplateUserIntent.SelectTag(label))
                                },
                            )
                        }
                    }
                }
            }
            else -> {
                // Effects that match none of the cases below are ignored.
                val effect = value as SideEffect
                when (effect) {
                    is TemplateSideEffect.NavigateToParams -> {
                        // The name comes from the current state; an id that is not found there
                        // yields an empty name.
                        val templateName = activity.viewModel.state.value.templates
                            .find { it.id == effect.templateId }?.name ?: ""
                        activity.startActivity(
                            Intent(activity, OnbeatEffectInputActivity::class.java).apply {
                                // An id that is not numeric is sent as 0.
                                putExtra("template_id", effect.templateId.toLongOrNull() ?: 0L)
                                putExtra("effect_name", templateName)
                                putExtra("cover_url", effect.coverUrl)
                                putExtra("default_prompt", effect.defaultPrompt)
                                // music_id is added only when the effect carries one.
                                effect.musicId?.let { putExtra("music_id", it.toLong()) }
                            },
                        )
                    }
                    is TemplateSideEffect.RequireLogin -> {
                        // Login and pricing go through navigatorHolder with a route instead of a
                        // direct Intent.
                        activity.navigatorHolder.navigate(activity, Route.Login)
                    }
                    is TemplateSideEffect.ShowPricingSheet -> {
                        activity.navigatorHolder.navigate(activity, Route.Subscription)
                    }
                    is TemplateSideEffect.ShowBoostPackSheet -> {
                        // The boost pack case only shows a short toast and navigates nowhere.
                        Toast.makeText(activity, activity.getString(R.string.mv_boost_pack_coming_soon), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
