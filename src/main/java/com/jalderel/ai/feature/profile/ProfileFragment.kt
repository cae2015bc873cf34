/*
 * Drives the profile screen, which shows user info, credits, plan and a two-card task preview.
 * Taps become ProfileUserIntent values sent to ProfileStore, and the store's answers arrive two
 * ways: ProfileState goes to renderState, and one-off ProfileSideEffect values go to
 * handleSideEffect, which opens dialogs, starts activities, navigates routes or shows toasts. The
 * views are bound by hand in createBinding. onViewCreated wires the listeners and chooses the
 * first intent from the access token and any cached profile, and onResume checks the token again
 * on each return. State is shared in two places: card tags carry task ids from bindTaskCard to the
 * click listeners, and LoginPendingActionStore links the login flow back to this screen.
 */
package com.jalderel.ai.feature.profile

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import coil.load
import coil.transform.CircleCropTransformation
import coil.transform.RoundedCornersTransformation
import com.jalderel.ai.R
import app.ui.binding.EditorBinding
import com.jalderel.ai.feature.profile.billing.BillingActivity
import com.jalderel.ai.feature.profile.credits.CreditHistoryActivity
import com.jalderel.ai.feature.profile.settings.SettingsActivity
import com.jalderel.ai.feature.profile.userinfo.AvatarPreviewDialog
import com.jalderel.ai.feature.profile.userinfo.NicknameEditDialog
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import network.ProfileCache
import navigation.NavigatorHolder as Navigator
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.base.MviFragment
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity
import com.google.android.material.button.MaterialButton
import java.net.URLDecoder
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The fragment never keeps screen data itself; every piece of data it shows is read from
 * ProfileState, and every user action goes out through store.send.
 */
class ProfileFragment : MviFragment<ProfileState, EditorBinding>() {

    /**
     * These collaborators come from injector objects and are built on first access; SYNCHRONIZED
     * makes that first access build each one only once across threads.
     */
    internal val profileRepository: ProfileCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ProfileCacheInjector(this))
    internal val sessionService: SessionService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, SessionServiceInjector(this))
    /**
     * This one is held as a Lazy object rather than as a delegate, so callers read it through
     * .value, and isInitialized() can be checked without creating it.
     */
    internal val avatarLoaderLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, UserServiceInjector(this))
    private val navigator: Navigator by lazy(LazyThreadSafetyMode.SYNCHRONIZED, NavigatorHolderInjector(this))

    /**
     * The JVM getter is renamed because a plain store property would compile to getStore(), which
     * clashes with the getStore() override below that returns MviStore.
     */
    @get:JvmName("profileStore")
    val store: ProfileStore by viewModels()
    /**
     * This is also kept as a Lazy object, for the same access pattern as avatarLoaderLazy.
     */
    internal val taskRepositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, TaskCenterServiceInjector(this))

    /**
     * Hands the view-model-scoped store to MviFragment, so the base class works with the same
     * ProfileStore instance as this fragment.
     */
    override fun getStore(): MviStore<ProfileState> = store

    companion object {
        /**
         * Fills one preview card from an optional item. It is static, so it can run without a
         * fragment instance. The item id stored in card.tag is what the card click listeners in
         * onViewCreated read back.
         */
        fun bindTaskCard(
            card: FrameLayout,
            title: TextView,
            subtitle: TextView,
            cover: ImageView,
            badge: FrameLayout,
            chip: TextView,
            item: TaskPreviewItem?
        ) {
            card.tag = item?.id
            // With no item the card is made INVISIBLE rather than GONE, so the row keeps its
            // space, and the tag is already cleared so a tap sends nothing.
            if (item == null) {
                card.visibility = View.INVISIBLE
                return
            }
            card.visibility = View.VISIBLE
            // Titles may arrive URL-encoded; for example "My%20Art" becomes "My Art", and a
            // malformed escape such as "%zz" throws, so the raw title is shown instead. URLDecoder
            // also turns "+" into a space.
            title.text = runCatching {
                URLDecoder.decode(item.title, "UTF-8")
            }.getOrElse { item.title }
            subtitle.text = item.subtitle
            // Completed tasks use their own gradient background, and every other status shares the
            // default one.
            card.setBackgroundResource(
                if (item.status == TaskPreviewStatus.COMPLETED) R.drawable.gradient_task_card_completed
                else R.drawable.gradient_task_card_default
            )
            if (!item.coverUrl.isNullOrEmpty()) {
                cover.visibility = View.VISIBLE
                // The 22 dp corner radius is turned into pixels; on a device with density 3.0 the
                // value is 66 px.
                val radius = 22f * cover.resources.displayMetrics.density
                cover.load(item.coverUrl) {
                    crossfade(true)
                    transformations(RoundedCornersTransformation(radius))
                }
            } else {
                // With a null or empty URL the cover is removed from layout, so no earlier image
                // from a reused card stays visible.
                cover.visibility = View.GONE
            }
            // Only COMPLETED shows the badge. The chip is hidden in both branches, so no status
            // reaches chip.
            when (item.status) {
                TaskPreviewStatus.COMPLETED -> {
                    badge.visibility = View.VISIBLE
                    chip.visibility = View.GONE
                }
                else -> {
                    badge.visibility = View.GONE
                    chip.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Inflates fragment_profile without attaching it and resolves every needed child, throwing as
     * soon as any id is missing. Views are passed to EditorBinding by position, so this argument
     * order must match its constructor exactly.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): EditorBinding {
        // The root is later cast to FrameLayout, so changing the layout's top element type fails
        // here with a ClassCastException.
        val root = inflater.inflate(R.layout.fragment_profile, container, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val badgeComplete1 = requireChild<FrameLayout>(R.id.badgeComplete1)
        val badgeComplete2 = requireChild<FrameLayout>(R.id.badgeComplete2)
        val badgePlanFree = requireChild<FrameLayout>(R.id.badgePlanFree)
        val badgePlanSubscribed = requireChild<FrameLayout>(R.id.badgePlanSubscribed)
        val btnBilling = requireChild<TextView>(R.id.btnBilling)
        val btnEdit = requireChild<FrameLayout>(R.id.btnEdit)
        val btnLogin = requireChild<MaterialButton>(R.id.btnLogin)
        val btnSettingsUnlogged = requireChild<ImageView>(R.id.btnSettingsUnlogged)
        val btnUpgrade = requireChild<TextView>(R.id.btnUpgrade)
        val cardCreditsSubscribed = requireChild<LinearLayout>(R.id.cardCreditsSubscribed)
        val cardCreditsUnsubscribed = requireChild<LinearLayout>(R.id.cardCreditsUnsubscribed)
        val cardViewMore = requireChild<LinearLayout>(R.id.cardViewMore)
        val cardWork1 = requireChild<FrameLayout>(R.id.cardWork1)
        val cardWork2 = requireChild<FrameLayout>(R.id.cardWork2)
        val chipStatus1 = requireChild<TextView>(R.id.chipStatus1)
        val chipStatus2 = requireChild<TextView>(R.id.chipStatus2)
        val freePlanBanner = requireChild<LinearLayout>(R.id.freePlanBanner)
        val ivAvatar = requireChild<ImageView>(R.id.ivAvatar)
        val ivCardCover1 = requireChild<ImageView>(R.id.ivCardCover1)
        val ivCardCover2 = requireChild<ImageView>(R.id.ivCardCover2)
        val layoutCreditHistory = requireChild<TextView>(R.id.layoutCreditHistory)
        val layoutCreditHistoryUnsub = requireChild<TextView>(R.id.layoutCreditHistoryUnsub)
        val layoutLoggedIn = requireChild<ScrollView>(R.id.layoutLoggedIn)
        val layoutNotLoggedIn = requireChild<FrameLayout>(R.id.layoutNotLoggedIn)
        val layoutSettings = requireChild<LinearLayout>(R.id.layoutSettings)
        // Required in the layout but not kept in the binding
        requireChild<LinearLayout>(R.id.layoutTasksPreviewRow)
        val progressProfile = requireChild<ProgressBar>(R.id.progressProfile)
        val segmentAll = requireChild<FrameLayout>(R.id.segmentAll)
        val segmentCompleted = requireChild<FrameLayout>(R.id.segmentCompleted)
        val segmentInProgress = requireChild<FrameLayout>(R.id.segmentInProgress)
        val tvCreditsSubscribed = requireChild<TextView>(R.id.tvCreditsSubscribed)
        val tvCreditsUnsubscribed = requireChild<TextView>(R.id.tvCreditsUnsubscribed)
        val tvEmail = requireChild<TextView>(R.id.tvEmail)
        val tvNickname = requireChild<TextView>(R.id.tvNickname)
        val tvPlanBadge = requireChild<TextView>(R.id.tvPlanBadge)
        // Required in the layout but not kept in the binding
        requireChild<TextView>(R.id.tvPlanBadgeFree)
        val tvTasksPreviewEmpty = requireChild<TextView>(R.id.tvTasksPreviewEmpty)
        val tvWorkSubtitle1 = requireChild<TextView>(R.id.tvWorkSubtitle1)
        val tvWorkSubtitle2 = requireChild<TextView>(R.id.tvWorkSubtitle2)
        val tvWorkTitle1 = requireChild<TextView>(R.id.tvWorkTitle1)
        val tvWorkTitle2 = requireChild<TextView>(R.id.tvWorkTitle2)

        return EditorBinding(
            root as FrameLayout,
            badgeComplete1,
            badgeComplete2,
            badgePlanFree,
            badgePlanSubscribed,
            btnBilling,
            btnEdit,
            btnLogin,
            btnSettingsUnlogged,
            btnUpgrade,
            cardCreditsSubscribed,
            cardCreditsUnsubscribed,
            cardViewMore,
            cardWork1,
            cardWork2,
            chipStatus1,
            chipStatus2,
            freePlanBanner,
            ivAvatar,
            ivCardCover1,
            ivCardCover2,
            layoutCreditHistory,
            layoutCreditHistoryUnsub,
            layoutLoggedIn,
            layoutNotLoggedIn,
            layoutSettings,
            progressProfile,
            segmentAll,
            segmentCompleted,
            segmentInProgress,
            tvCreditsSubscribed,
            tvCreditsUnsubscribed,
            tvEmail,
            tvNickname,
            tvPlanBadge,
            tvTasksPreviewEmpty,
            tvWorkSubtitle1,
            tvWorkSubtitle2,
            tvWorkTitle1,
            tvWorkTitle2,
        )
    }

    /**
     * Turns each one-off effect from the store into a UI action. Values that dialogs and screens
     * need are read from the current store state at the moment the effect arrives.
     */
    override fun handleSideEffect(sideEffect: SideEffect) {
        val effect = sideEffect
        when (effect) {
            is ProfileSideEffect.ShowAvatarPicker -> {
                val currentAvatarUrl = store.state.value.avatarUrl
                // The dialog gets the current avatar URL through its arguments. Its result is
                // listened for under "avatar_preview_request", which is registered in
                // onViewCreated.
                AvatarPreviewDialog().apply {
                    arguments = bundleOf(
                        "arg_avatar_url" to currentAvatarUrl
                    )
                }.show(parentFragmentManager, "avatar_preview")
            }
            is ProfileSideEffect.ShowNicknameEditor -> {
                val currentNickname = store.state.value.nickname
                // The dialog is seeded with the current nickname, and its result comes back under
                // "nickname_edit_request".
                NicknameEditDialog().apply {
                    arguments = bundleOf(
                        "arg_nickname" to currentNickname
                    )
                }.show(parentFragmentManager, "nickname_edit")
            }
            is ProfileSideEffect.NavigateToCreditHistory -> {
                startActivity(Intent(requireContext(), CreditHistoryActivity::class.java))
            }
            is ProfileSideEffect.NavigateToCreditTopUp -> navigator.navigate(requireContext(), Route.CreditTopUp)
            is ProfileSideEffect.NavigateToPricing -> navigator.navigate(requireContext(), Route.PricingUltimate)
            is ProfileSideEffect.NavigateToBillingManagement -> {
                if (store.state.value.isMember) {
                    startActivity(Intent(requireContext(), BillingActivity::class.java).putExtra(
                        "plan_name",
                        store.state.value.planBadge
                    ))
                } else {
                    navigator.navigate(requireContext(), Route.PricingUltimate)
                }
            }
            is ProfileSideEffect.NavigateToSettings -> {
                startActivity(Intent(requireContext(), SettingsActivity::class.java))
            }
            is ProfileSideEffect.NavigateToLogin -> {
                // The pending action is recorded before login starts, so onResume can recognise
                // the return trip and reload the profile.
                LoginPendingActionStore.set(LoginPendingAction.SwitchToProfile)
                startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(requireContext()))
            }
            is ProfileSideEffect.NavigateToTaskCenter -> {
                // Maps the filter enum to the "task_filter" extra string. The when is used as an
                // expression, so adding a new filter value stops compilation until it is mapped
                // here.
                val filterName = when (effect.filter) {
                    TaskPreviewFilter.ALL -> "all"
                    TaskPreviewFilter.IN_PROGRESS -> "in_progress"
                    TaskPreviewFilter.COMPLETED -> "completed"
                }
                startActivity(
                    Intent(requireContext(), TaskCenterActivity::class.java)
                        .putExtra("task_filter", filterName)
                )
            }
            is ProfileSideEffect.ShowError -> {
                // ShowError and ShowSuccess both show their text as a short toast, and
                // ShowErrorRes uses the resource-id overload.
                Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
            }
            is ProfileSideEffect.ShowErrorRes -> {
                Toast.makeText(requireContext(), effect.resId, Toast.LENGTH_SHORT).show()
            }
            is ProfileSideEffect.ShowSuccess -> {
                Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Applies one state snapshot to the whole screen, choosing among three layouts: loading,
     * logged out and logged in. Each branch sets every visibility it owns, so a state can be
     * rendered again in any order.
     */
    override fun renderState(state: ProfileState) {
        val isSubscribed = state.isMember
        val credits = state.credits
        val isLoggedIn = state.isLoggedIn
        val isInitialLoading = state.isInitialLoading
        val email = state.email
        val avatarUrl = state.avatarUrl

        // During initial loading only the spinner shows, and the early return keeps it visible;
        // every other path hides it at the end.
        if (isInitialLoading) {
            binding.layoutLoggedIn.visibility = View.GONE
            binding.layoutNotLoggedIn.visibility = View.GONE
            binding.progressProfile.visibility = View.VISIBLE
            return
        }

        if (!isLoggedIn) {
            binding.layoutLoggedIn.visibility = View.GONE
            binding.layoutNotLoggedIn.visibility = View.VISIBLE
        } else {
            binding.layoutLoggedIn.visibility = View.VISIBLE
            binding.layoutNotLoggedIn.visibility = View.GONE

            // An empty URL leaves the current image in place. Using the current drawable as the
            // placeholder avoids a blank flash when the avatar changes.
            if (!avatarUrl.isNullOrEmpty()) {
                binding.ivAvatar.load(avatarUrl) {
                    placeholder(binding.ivAvatar.drawable)
                    crossfade(true)
                    transformations(CircleCropTransformation())
                }
            }

            // An empty nickname shows the "set nickname" prompt instead, and tapping it opens the
            // editor through ClickNickname.
            binding.tvNickname.text = state.nickname.ifEmpty { getString(R.string.profile_set_nickname) }
            binding.tvEmail.text = email.orEmpty()
            binding.tvEmail.visibility = if (!email.isNullOrEmpty()) View.VISIBLE else View.GONE

            binding.freePlanBanner.visibility = if (isSubscribed) View.GONE else View.VISIBLE

            // Credits get digit grouping in the default locale; for example 12345 becomes "12,345"
            // in an English locale.
            val creditsFormatted = String.format("%,d", credits)
            if (isSubscribed) {
                binding.cardCreditsSubscribed.visibility = View.VISIBLE
                binding.cardCreditsUnsubscribed.visibility = View.GONE
                binding.tvCreditsSubscribed.text = creditsFormatted
                // The plan badge text is set only in the member branch; tvPlanBadge keeps its old
                // text otherwise.
                binding.tvPlanBadge.text = state.planBadge
            } else {
                binding.cardCreditsSubscribed.visibility = View.GONE
                binding.cardCreditsUnsubscribed.visibility = View.VISIBLE
                binding.tvCreditsUnsubscribed.text = creditsFormatted
            }

            // Exactly one of the three segments gets the active style, the one matching the
            // selected filter.
            val selectedFilter = state.tasksPreviewFilter
            updateSegment(binding.segmentAll, selectedFilter == TaskPreviewFilter.ALL)
            updateSegment(binding.segmentInProgress, selectedFilter == TaskPreviewFilter.IN_PROGRESS)
            updateSegment(binding.segmentCompleted, selectedFilter == TaskPreviewFilter.COMPLETED)

            // Only the first two items are shown. If there is one item, card 2 gets null and
            // becomes invisible.
            val previewItems = state.tasksPreview
            bindTaskCard(
                card = binding.cardWork1,
                title = binding.tvWorkTitle1,
                subtitle = binding.tvWorkSubtitle1,
                cover = binding.ivCardCover1,
                badge = binding.badgeComplete1,
                chip = binding.chipStatus1,
                item = previewItems.getOrNull(0),
            )
            bindTaskCard(
                card = binding.cardWork2,
                title = binding.tvWorkTitle2,
                subtitle = binding.tvWorkSubtitle2,
                cover = binding.ivCardCover2,
                badge = binding.badgeComplete2,
                chip = binding.chipStatus2,
                item = previewItems.getOrNull(1),
            )

            // The empty message appears only after task loading finishes. While loading with no
            // items, both cards stay INVISIBLE and no message shows.
            val showPreviewEmpty = !state.isLoadingTasksPreview && previewItems.isEmpty()
            binding.tvTasksPreviewEmpty.visibility = if (showPreviewEmpty) View.VISIBLE else View.GONE
            if (showPreviewEmpty) {
                binding.tvTasksPreviewEmpty.text = when (selectedFilter) {
                    TaskPreviewFilter.ALL -> getString(R.string.profile_tasks_empty_all)
                    TaskPreviewFilter.IN_PROGRESS -> getString(R.string.profile_tasks_empty_in_progress)
                    TaskPreviewFilter.COMPLETED -> getString(R.string.profile_tasks_empty_completed)
                }
                // With no items, the cards become GONE rather than INVISIBLE so the message takes
                // their place. The next bindTaskCard call with an item makes a card VISIBLE again.
                binding.cardWork1.visibility = View.GONE
                binding.cardWork2.visibility = View.GONE
            }
        }
        binding.progressProfile.visibility = View.GONE
    }

    /**
     * Styles one filter segment: the container background plus the color and weight of its first
     * child when that child is a TextView. Any other child type gets only the background change.
     */
    fun updateSegment(container: FrameLayout, isActive: Boolean) {
        container.background = ContextCompat.getDrawable(
            requireContext(),
            if (isActive) R.drawable.bg_me_segment_active else R.drawable.bg_me_segment_inactive,
        )
        if (container.childCount > 0) {
            (container.getChildAt(0) as? TextView)?.apply {
                setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isActive) R.color.profile_accent_on else R.color.me_segment_inactive_text,
                    ),
                )
                setTypeface(null, if (isActive) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }

    /**
     * Runs on every return to the screen. Without an access token the state is reset to logged out
     * and no load is made.
     */
    override fun onResume() {
        super.onResume()
        if (sessionService.getAccessTokenSync() == null) {
            store.send(ProfileUserIntent.ResetToLoggedOut)
            return
        }
        // 登录后返回「我的」页
        val pending = LoginPendingActionStore.peek()
        if (pending is LoginPendingAction.SwitchToProfile) {
            val consumed = LoginPendingActionStore.consume()
            if (consumed is LoginPendingAction.SwitchToProfile) {
                store.send(ProfileUserIntent.LoadProfile)
            }
        }
        // Each resume with a token asks the store for a fresh profile.
        store.send(ProfileUserIntent.LoadProfile)
    }

    /**
     * Wires every tap to an intent, registers the dialog result listeners and the collectors, and
     * then chooses the first state. The collectors start before the first intent is sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.layoutLoggedIn.setupScrollContainer()

        binding.ivAvatar.setOnClickListener {
            store.send(ProfileUserIntent.ClickAvatar)
        }
        binding.tvNickname.setOnClickListener {
            store.send(ProfileUserIntent.ClickNickname)
        }
        // The edit button and the nickname text both send ClickNickname, so both open the same
        // editor.
        binding.btnEdit.setOnClickListener {
            store.send(ProfileUserIntent.ClickNickname)
        }
        binding.btnBilling.setOnClickListener {
            store.send(ProfileUserIntent.ClickBillingManagement)
        }
        binding.layoutCreditHistory.setOnClickListener {
            store.send(ProfileUserIntent.ClickCreditHistory)
        }
        // TouchAreaExpander gets 12 dp converted to pixels. toInt truncates, so density 2.75 gives
        // 33 and density 1.5 gives 18.
        binding.layoutCreditHistory.addOnLayoutChangeListener(
            TouchAreaExpander((binding.layoutCreditHistory.resources.displayMetrics.density * 12f).toInt()),
        )
        // Tapping either plan badge sends ClickBillingManagement, and handleSideEffect then
        // decides by membership where the user goes.
        binding.badgePlanSubscribed.setOnClickListener {
            store.send(ProfileUserIntent.ClickBillingManagement)
        }
        binding.cardCreditsSubscribed.setOnClickListener {
            store.send(ProfileUserIntent.ClickCreditTopUp)
        }
        binding.btnUpgrade.setOnClickListener {
            store.send(ProfileUserIntent.ClickPricing)
        }
        binding.layoutCreditHistoryUnsub.setOnClickListener {
            store.send(ProfileUserIntent.ClickCreditHistory)
        }
        binding.layoutCreditHistoryUnsub.addOnLayoutChangeListener(
            TouchAreaExpander((12f * binding.layoutCreditHistoryUnsub.resources.displayMetrics.density).toInt()),
        )
        binding.badgePlanFree.setOnClickListener {
            store.send(ProfileUserIntent.ClickBillingManagement)
        }
        binding.cardCreditsUnsubscribed.setOnClickListener {
            store.send(ProfileUserIntent.ClickCreditTopUp)
        }
        binding.layoutSettings.setOnClickListener {
            store.send(ProfileUserIntent.ClickSettings)
        }
        binding.btnLogin.setOnClickListener {
            store.send(ProfileUserIntent.ClickLogin)
        }
        binding.btnSettingsUnlogged.setOnClickListener {
            store.send(ProfileUserIntent.ClickSettings)
        }
        binding.segmentAll.setOnClickListener {
            store.send(ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.ALL))
        }
        binding.segmentInProgress.setOnClickListener {
            store.send(ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.IN_PROGRESS))
        }
        binding.segmentCompleted.setOnClickListener {
            store.send(ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.COMPLETED))
        }
        // The card reads back the id that bindTaskCard stored in its tag. A null tag, a non-String
        // tag or an empty id sends nothing.
        binding.cardWork1.setOnClickListener {
            binding.cardWork1.tag?.let { taskId ->
                if (taskId is String && taskId.isNotEmpty()) {
                    store.send(ProfileUserIntent.ClickTaskPreview(taskId))
                }
            }
        }
        binding.cardWork2.setOnClickListener {
            binding.cardWork2.tag?.let { taskId ->
                if (taskId is String && taskId.isNotEmpty()) {
                    store.send(ProfileUserIntent.ClickTaskPreview(taskId))
                }
            }
        }
        binding.cardViewMore.setOnClickListener {
            store.send(ProfileUserIntent.ClickViewMoreTasks)
        }

        // AvatarPreviewDialog 回调
        parentFragmentManager.setFragmentResultListener("avatar_preview_request", this, ProfileResultListener(this, 0))

        // NicknameEditDialog 回调
        parentFragmentManager.setFragmentResultListener("nickname_edit_request", this, ProfileResultListener(this, 1))

        // Error texts are resolved once from resources here and passed to the command collector,
        // so it does not need a Context.
        val commandErrorText = ProfileUiText(
            loadFailed = view.context.getString(R.string.profile_load_failed),
            nicknameUpdateFailed = view.context.getString(R.string.profile_update_nickname_failed),
            avatarUpdateFailed = view.context.getString(R.string.profile_update_avatar_failed),
        )
        // Both collectors run in the view lifecycle scope, so they are cancelled when the view is
        // destroyed and restarted for a new view.
        viewLifecycleOwner.lifecycleScope.launch { collectCommandsWhenStarted(commandErrorText) }
        viewLifecycleOwner.lifecycleScope.launch { collectLoggedInWhenStarted() }

        // The first state is chosen by session. With no token the screen starts logged out. With a
        // token, a cached profile fills the screen right away, otherwise a skeleton shows.
        // LoadProfile is then sent either way to refresh.
        if (sessionService.getAccessTokenSync() == null) {
            store.send(ProfileUserIntent.ResetToLoggedOut)
        } else {
            profileRepository.cachedProfile?.let { cached ->
                store.send(ProfileUserIntent.HydrateFromCache(cached))
            } ?: run {
                store.send(ProfileUserIntent.InitWithSkeleton)
            }
            store.send(ProfileUserIntent.LoadProfile)
        }
    }
}
