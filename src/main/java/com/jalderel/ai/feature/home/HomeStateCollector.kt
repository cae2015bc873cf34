/*
 * Collects either HomeState emissions or side effects into the HomeFragment, with mode choosing
 * which. For state it resubmits the current tab's list, jumping the pager and restarting playback
 * on a tab switch or first fill. It also updates the tab indicator, content visibility and action
 * buttons, then syncs play/pause and volume. For side effects it shows toasts and sheets, or
 * starts activities. It reads and writes shared fragment fields (currentTab, savedPosition,
 * selectedTabIndex), so emissions must arrive in order on the UI thread while the binding exists.
 */
package com.jalderel.ai.feature.home

import android.content.Intent
import android.view.View
import com.jalderel.ai.R
import com.jalderel.ai.adapter.payment.LambdaDispatcher
import com.jalderel.ai.sync.internal.DispatchLambda
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.toApp
import kotlinx.coroutines.flow.FlowCollector
import app.welratra.MvAppFactory
import app.theme.MusicPickerColors

class HomeStateCollector(
    private val fragment: HomeFragment,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Mode 0 casts the value to HomeState and any other mode casts it to SideEffect; a
        // mismatched value throws ClassCastException.
        when (mode) {
            0 -> {
                val state = value as HomeState
                val adapter = fragment.feedAdapter
                val prevTab = fragment.currentTab
                // On the first emission prevTab is null, so it never counts as a tab change.
                val tabChanged = prevTab != null && prevTab != state.currentTab
                fragment.currentTab = state.currentTab

                // ---- 列表更新 ----
                val tabState = state.currentTabState
                val items = tabState.items
                // savedPosition holds the previous list size, so a reset fires when the old list
                // was empty and the new one is non-empty at index 0. For example, 0 items followed
                // by 10 at index 0 gives a reset, while 10 items followed by 12 gives a plain
                // submit.
                val positionReset = !tabChanged && fragment.savedPosition == 0 && items.isNotEmpty() && tabState.currentIndex == 0
                fragment.savedPosition = items.size
                if (tabChanged || positionReset) {
                    if (items.isNotEmpty()) {
                        val holder = fragment.feedPlayback
                        holder?.cache?.clear()
                        holder?.currentIndex = -1
                        // The commit callback runs after the diff is applied, so the pager jump
                        // (without animation) and playItemAt only happen once the new items are in
                        // the adapter.
                        adapter.submitList(items) { fragment.binding?.pagerFeed?.setCurrentItem(tabState.currentIndex, false); fragment.playItemAt(tabState.currentIndex) }
                    } else adapter.submitList(items)
                } else {
                    adapter.submitList(items)
                }
                // The refresh spinner stops only after loading ends; binding!! throws if the view
                // is already destroyed.
                if (!tabState.isLoading && fragment.binding!!.refreshLayout.isRefreshing) {
                    fragment.binding!!.refreshLayout.isRefreshing = false
                }

                // ---- 选项卡指示器 ----
                val newIdx = HomeTab.entries.indexOf(state.currentTab)
                // selectedTabIndex caches the last drawn index, so indicators redraw only when the
                // tab actually moves.
                if (newIdx != fragment.selectedTabIndex) {
                    fragment.selectedTabIndex = newIdx
                    fragment.updateTabIndicators(newIdx)
                }

                // ---- 内容视图可见性 ----
                val contentState = state.contentState
                val isNormal = contentState == ContentState.NORMAL
                // The pager and the loading bar share the NORMAL condition; the progress, empty
                // and error views each match exactly one other state.
                fragment.binding!!.viewPager.visibility = if (isNormal) View.VISIBLE else View.GONE
                fragment.binding!!.loadingBar.visibility = if (isNormal) View.VISIBLE else View.GONE
                fragment.binding!!.progressBar.visibility = if (contentState == ContentState.LOADING) View.VISIBLE else View.GONE
                fragment.binding!!.emptyView.visibility = if (contentState == ContentState.EMPTY) View.VISIBLE else View.GONE
                fragment.binding!!.errorView.visibility = if (contentState == ContentState.ERROR) View.VISIBLE else View.GONE

                // ---- 点赞按钮颜色 ----
                val currentItem = state.currentItem
                // With no current item, the buttons keep whatever enabled state, alpha and icon
                // they already had.
                if (currentItem != null) {
                    val liked = currentItem.isLiked
                    fragment.binding!!.likeButton.isEnabled = true
                    fragment.binding!!.moreButton.isEnabled = true
                    fragment.binding!!.saveButton.isEnabled = true
                    fragment.binding!!.shareButton.isEnabled = true
                    fragment.binding!!.likeButton.alpha = 1f
                    fragment.binding!!.moreButton.alpha = 1f
                    fragment.binding!!.saveButton.alpha = 1f
                    fragment.binding!!.shareButton.alpha = 1f
                    fragment.binding!!.likeButton.setImageResource(
                        if (liked) R.drawable.ic_lucide_heart_filled else R.drawable.ic_lucide_heart
                    )
                    fragment.binding!!.likeButton.setColorFilter(
                        if (liked) MusicPickerColors.errorRed
                        else MusicPickerColors.unsetColorAlt3
                    )
                }

                // ---- 播放器状态同步 ----
                val currentItemIndex = state.currentTabState.currentIndex
                // Play/pause is applied only when the state's index matches the page the pager
                // shows, so a state for another page does not drive this page's player.
                if (fragment.binding != null && currentItemIndex == fragment.binding!!.viewPager.currentItem) {
                    fragment.feedPlayback?.updatePlayWhenReady(
                        state.isPlaying, state.isPausedByOverlay
                    )
                }
                // Volume and the mute icon update on every emission, whatever the index.
                fragment.feedPlayback?.updateVolumes(state.isMuted)
                fragment.binding!!.volumeIcon.setImageResource(
                    if (state.isMuted) R.drawable.ic_lucide_volume_x
                    else R.drawable.ic_lucide_volume_2
                )
            }
            else -> {
                // Effects not listed below fall to the empty else branch and are ignored.
                when (val effect = value as SideEffect) {
                    is HomeSideEffect.ShowError -> {
                        android.widget.Toast.makeText(
                            fragment.requireContext(),
                            fragment.getString(effect.messageRes), android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                    is HomeSideEffect.ShowShareDrawer -> {
                        val se = effect
                        // The drawer is shown through the child fragment manager under the tag
                        // "share", so it belongs to this fragment.
                        MvAppFactory.newShareDrawer(2, se.title, se.thumbnailUrl).also { d ->
                            d.callback = DispatchLambda(4, se, fragment)
                        }.show(fragment.childFragmentManager, "share")
                    }
                    is HomeSideEffect.StartDownload -> {
                        HomeDownloadSheet().also { s ->
                            val dl = LambdaDispatcher(fragment, effect.itemId, effect.videoUrl, 6)
                            s.saveToGalleryHandler = DownloadDestinationAction(dl, 0)
                            s.saveAsHandler = DownloadDestinationAction(dl, 1)
                            s.cancelHandler = HomeOverlayAction(fragment, 0)
                        }.show(fragment.childFragmentManager, "home_download")
                    }
                    is HomeSideEffect.NavigateToRemix -> {
                        val srcInfo = effect.effectSource
                        // The onbeat remix needs both the matching createType and a non-null
                        // effectSource; otherwise the generic create screen gets the item id and
                        // song name.
                        if (effect.createType == "onbeat_effect" && srcInfo != null) {
                            val ri = Intent("com.jalderel.ai.ACTION_ONBEAT_REMIX")
                                .toApp(fragment.requireContext())
                            ri.putExtra("template_id", srcInfo.effectId)
                            ri.putExtra("effect_name", srcInfo.effectName)
                            ri.putExtra("cover_url", srcInfo.coverUrl)
                            // Optional music extras are added only when non-null, so the receiver
                            // sees the key missing rather than a null value.
                            srcInfo.musicId?.let { ri.putExtra("music_id", it) }
                            srcInfo.musicName?.let { ri.putExtra("music_name", it) }
                            fragment.startActivity(ri)
                        } else {
                            val ri = Intent("com.jalderel.ai.ACTION_MV_AGENT_CREATE")
                                .toApp(fragment.requireContext())
                            ri.putExtra("remix_item_id", effect.itemId)
                            ri.putExtra("remix_song", effect.songName)
                            fragment.startActivity(ri)
                        }
                    }
                    is HomeSideEffect.ShareLink -> {
                        // A plain-text send intent, wrapped in a chooser so the user picks the
                        // target app.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, effect.title)
                            putExtra(Intent.EXTRA_TEXT, effect.url)
                        }
                        fragment.startActivity(
                            Intent.createChooser(intent, fragment.getString(R.string.share_title))
                        )
                    }
                    is HomeSideEffect.ShowSavePanel -> {
                        // ShowSavePanel only shows a saved-to-gallery toast here.
                        android.widget.Toast.makeText(
                            fragment.requireContext(),
                            R.string.home_download_saved_to_gallery,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                    is HomeSideEffect.PausePlayer -> {
                        // Explicit pause and resume pass false for the overlay flag.
                        fragment.feedPlayback?.updatePlayWhenReady(false, false)
                    }
                    is HomeSideEffect.ResumePlayer -> {
                        fragment.feedPlayback?.updatePlayWhenReady(true, false)
                    }
                    else -> {}
                }
            }
        }
    }
}
