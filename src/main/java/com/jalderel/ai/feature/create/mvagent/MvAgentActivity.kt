package com.jalderel.ai.feature.create.mvagent

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.guide.FastGuideCoordinator
import com.jalderel.ai.feature.create.fast.prompt.PromptAutocompleteController
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.network.OfflineToastView
import connectivity.OfflineToastState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.NavigatorHolder

/**
 * The MV agent's create screen. It holds the page's [MvAgentStore], feeds it the session
 * ([MvAgentSessionCollector]) and the Fast capabilities ([FastCapabilitiesCollector]) while started,
 * and runs the store's side effects. It follows the default network through [ConnectivityCallback]
 * (kind 0) and shows the offline toast in place of the content when the active network has no
 * internet.
 */
class MvAgentActivity : AppCompatActivity() {

    lateinit var binding: MvAgentBinding

    val mviStore: MvAgentStore by viewModels()

    /** The same store under the names the collectors use. */
    fun mviStore(): MvAgentStore = mviStore
    fun p(): MvAgentStore = mviStore
    val viewModel: MvAgentStore get() = mviStore

    val preferences: MvAgentPreferences by lazy { MvAgentPreferences(this) }
    val sessionService: SessionService by lazy(SessionServiceLazy(this))
    val fastCapabilityService = lazy { FastCapabilityServiceGetter(this)() as FastCapabilityService }
    val createAuthorizationService = lazy { FastCreateAuthorizationServiceGetter(this)() as FastCreateAuthorizationService }
    val navigator = lazy { MvAgentKoinGetter(this)() as NavigatorHolder }

    /** Set while a store state is written into the views, so edits it echoes are not sent back. */
    var isApplyingState = false
    /** Prompt continuations for the prompt editor ([MvAgentCallbackLambda] kinds 0 and 6). */
    val promptSuggestionHelper: PromptAutocompleteController? by lazy {
        PromptAutocompleteController(InjectFastPromptAutocompleteLambda(this)(), lifecycleScope)
    }
    /** The fast-create guide of this screen. */
    val fastGuideCoordinator: FastGuideCoordinator by lazy { FastGuideCoordinator(InjectFastGuideLambda(this)(), lifecycleScope) }
    /** The pending guide step-3 reward after a prompt edit; each edit replaces it. */
    var promptGuideJob: Job? = null
    /** Whether the aspect-ratio, resolution and mode menus are open; the refresh calls apply them. */
    var aspectRatioMenuShown = false
    var resolutionMenuShown = false
    var modeMenuShown = false
    var aspectRatioMenu: android.widget.PopupMenu? = null
    var resolutionMenu: android.widget.PopupMenu? = null
    var modeMenu: android.widget.PopupMenu? = null

    /** Closes the aspect-ratio and resolution menus whose flag is cleared. */
    fun refreshSettingsMenus() {
        if (!aspectRatioMenuShown) aspectRatioMenu?.dismiss()
        if (!resolutionMenuShown) resolutionMenu?.dismiss()
    }

    /** Closes the mode menu once its flag is cleared. */
    fun refreshModeMenu() {
        if (!modeMenuShown) modeMenu?.dismiss()
    }

    private val connectivityManager: ConnectivityManager by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private val networkCallback = ConnectivityCallback(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MvAgentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.offlineToast.messageView.setText(R.string.offline_toast_message)
        binding.offlineToast.onRetryListener = { refreshNetworkState() }
        lifecycleScope.launch { observeSessionLifecycle() }
        lifecycleScope.launch { repeatOnStarted(this@MvAgentActivity) }
        lifecycleScope.launch { observeSideEffectsOnStart() }
    }

    /** A submit that waited for login ([com.jalderel.ai.spec.auth.LoginPendingAction.CompleteMvSubmit]) runs again. */
    fun reloadAfterLogin() {
        mviStore.send(MvAgentUserIntent.Submit)
    }

    /**
     * Runs the store's side effects: the Seedance status and confirm requests for the signed-in
     * user, messages, and the pricing routes. Pickers, dialogs and the generation screen are
     * opened by [MvAgentCollector] once the prompt editor and guide views are in.
     */
    fun handleSideEffect(effect: SideEffect) {
        val userId = mviStore.state.value.userId
        when (effect) {
            MvAgentSideEffect.LoadSeedanceAuthorizationStatus ->
                userId?.let { lifecycleScope.launch { SeedanceAuthorizationStatusLoader(this@MvAgentActivity, it)() } }
            MvAgentSideEffect.ConfirmSeedanceAuthorization ->
                userId?.let { lifecycleScope.launch { SeedanceAuthorizationConfirmer(this@MvAgentActivity, it)() } }
            MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization -> mviStore.send(MvAgentUserIntent.Submit)
            is MvAgentSideEffect.ShowError -> Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            is MvAgentSideEffect.ShowErrorRes -> Toast.makeText(this, getString(effect.messageRes), Toast.LENGTH_SHORT).show()
            MvAgentSideEffect.ShowPromptTooLong -> Toast.makeText(this, R.string.mv_prompt_too_long, Toast.LENGTH_SHORT).show()
            MvAgentSideEffect.ShowPricingSheet -> navigator.value.navigate(this, Route.PricingUltimate)
            MvAgentSideEffect.ShowBoostPackSheet -> navigator.value.navigate(this, Route.CreditTopUp)
            else -> Unit
        }
    }

    override fun onStart() {
        super.onStart()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        refreshNetworkState()
    }

    override fun onStop() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }

    /** True when there is no active network or it does not reach the internet. */
    fun isOffline(): Boolean =
        connectivityManager.activeNetwork
            ?.let { connectivityManager.getNetworkCapabilities(it) }
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) != true

    /** Network callbacks arrive off the main thread, so the views are updated on it. */
    fun refreshNetworkState() {
        runOnUiThread {
            if (isDestroyed) return@runOnUiThread
            val offline = isOffline()
            val toast = binding.offlineToast
            toast.state = if (offline) OfflineToastState.OFFLINE else OfflineToastState.RECOVERED
            toast.visibility = if (offline) View.VISIBLE else View.GONE
            toast.retryView.visibility = if (offline) View.VISIBLE else View.GONE
            binding.onlineContent.visibility = if (offline) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** Read by the Java collectors; carries no state. */
        const val INIT_FLAG = 0
    }
}

/** Views of activity_mv_agent that the screen's code reads. */
class MvAgentBinding(
    val root: View,
    val onlineContent: FrameLayout,
    val offlineToast: OfflineToastView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MvAgentBinding {
            val root = inflater.inflate(R.layout.activity_mv_agent, null, false)
            return MvAgentBinding(root, root.findViewById(R.id.onlineContent), root.findViewById(R.id.offlineToast))
        }
    }
}
