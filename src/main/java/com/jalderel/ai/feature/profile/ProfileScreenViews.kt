/*
 * Gives the generic fields of an EditorBinding profile names as read-only extension properties, so
 * the fragment and its collectors read btnLogin rather than actionButton. Each getter returns its
 * field unchanged, so this pairing is the only link between a field and its role. If a view moves
 * to another field without the matching line changing here, code acts on the wrong view. The
 * scroll helper makes the logged-in page's content fill the viewport.
 */
package com.jalderel.ai.feature.profile

import app.ui.binding.EditorBinding

// The profile screen's views in an EditorBinding (filled in ProfileFragment.createBinding's
// constructor order), under the names the fragment and its collectors read.
internal val EditorBinding.badgeComplete1 get() = frameA
/**
 * Badges, covers, titles, subtitles and status chips come in numbered pairs, one for each of the
 * two work cards, cardWork1 and cardWork2.
 */
internal val EditorBinding.badgeComplete2 get() = frameB
internal val EditorBinding.badgePlanFree get() = frameC
internal val EditorBinding.badgePlanSubscribed get() = frameD
/**
 * A name keeps the type of its field, so btnBilling and btnUpgrade are whatever titleView and
 * labelView are declared as.
 */
internal val EditorBinding.btnBilling get() = titleView
internal val EditorBinding.btnEdit get() = frameE
internal val EditorBinding.btnLogin get() = actionButton
internal val EditorBinding.btnSettingsUnlogged get() = iconView
internal val EditorBinding.btnUpgrade get() = labelView
internal val EditorBinding.cardCreditsSubscribed get() = sectionOne
internal val EditorBinding.cardCreditsUnsubscribed get() = sectionTwo
internal val EditorBinding.cardViewMore get() = sectionThree
internal val EditorBinding.cardWork1 get() = frameOne
internal val EditorBinding.cardWork2 get() = frameTwo
internal val EditorBinding.chipStatus1 get() = captionView
internal val EditorBinding.chipStatus2 get() = hintView
internal val EditorBinding.freePlanBanner get() = bodyLayout
internal val EditorBinding.ivAvatar get() = badgeOne
internal val EditorBinding.ivCardCover1 get() = badgeTwo
internal val EditorBinding.ivCardCover2 get() = badgeThree
internal val EditorBinding.layoutCreditHistory get() = valueView
internal val EditorBinding.layoutCreditHistoryUnsub get() = counterView
internal val EditorBinding.layoutLoggedIn get() = scrollView
internal val EditorBinding.layoutNotLoggedIn get() = frameThree
internal val EditorBinding.layoutSettings get() = listLayout
internal val EditorBinding.progressProfile get() = progressBar
internal val EditorBinding.segmentAll get() = frameFour
internal val EditorBinding.segmentCompleted get() = frameFive
internal val EditorBinding.segmentInProgress get() = frameSix
internal val EditorBinding.tvCreditsSubscribed get() = textOne
internal val EditorBinding.tvCreditsUnsubscribed get() = textTwo
internal val EditorBinding.tvEmail get() = textThree
internal val EditorBinding.tvNickname get() = textFour
internal val EditorBinding.tvPlanBadge get() = textFive
internal val EditorBinding.tvTasksPreviewEmpty get() = textSix
internal val EditorBinding.tvWorkSubtitle1 get() = textSeven
internal val EditorBinding.tvWorkSubtitle2 get() = textEight
internal val EditorBinding.tvWorkTitle1 get() = textNine
internal val EditorBinding.tvWorkTitle2 get() = textTen

/** The logged-in page scrolls as one container whose content fills at least the screen. */
internal fun android.widget.ScrollView.setupScrollContainer() {
    isFillViewport = true
}
