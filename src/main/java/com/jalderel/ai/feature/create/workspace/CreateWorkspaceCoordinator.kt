package com.jalderel.ai.feature.create.workspace

import android.os.Bundle
import com.jalderel.ai.feature.create.CreateHomeActions
import com.jalderel.ai.feature.create.CreateHomeEffectCollector
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.CreateHomeState
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import com.jalderel.ai.feature.create.mvagent.MvAgentStore
import com.jalderel.ai.feature.create.mvagent.MvAgentUserIntent
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import navigation.NavigatorHolder

/**
 * The create tab's workspace host, the same nine slots as [MvWorkspaceHost]. Drawing is handed to
 * CreateHomeEffectCollector branch 0; the fragment's launchers run the effects through branches 1
 * and 4 and the MV side effects and SubmitCreation command through [MvWorkspaceHost] (2 and 3).
 * This class keeps the session sync and the Seedance agreement result.
 */
internal class CreateWorkspaceCoordinator(
    val fragment: CreateHomeFragment,
    val store: MvAgentStore,
    private val repository: MvAgentCreateCoordinator,
    private val capabilityService: FastCapabilityService,
    private val authorizationService: FastCreateAuthorizationService,
    private val tracker: NavigatorHolder,
    val scope: LifecycleCoroutineScope,
    private val openMusicPicker: () -> Unit,
    private val closeMusicPicker: () -> Unit,
) {
    /** The MV side of this host (collector branches 2 and 3): a settled submit clears the composer's spinner, a created task resets the draft. */
    val mvHost = MvWorkspaceHost(
        fragment, store, repository, capabilityService, authorizationService, tracker, scope,
        CreateHomeActions(fragment, 4), CreateHomeActions(fragment, 5),
    )

    /** Draws the state at once (the renderer never suspends), outside the collection too. */
    fun render(state: CreateWorkspaceState) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { CreateHomeEffectCollector(fragment, 0).emit(state) }
    }

    /** Redraws the composer chips from the latest workspace state. */
    fun renderComposer() {
        render(fragment.workspaceStore.state.value)
    }

    /** Keeps the workspace's login and credits in step with the create home store. */
    fun renderHome(state: CreateHomeState) {
        val workspace = fragment.workspaceStore.state.value
        val credits = state.credits ?: workspace.credits
        if (workspace.isLoggedIn != state.isLoggedIn || workspace.credits != credits) {
            fragment.workspaceStore.send(
                CreateWorkspaceUserIntent.SetUserSession(state.isLoggedIn, workspace.isPremium, credits, workspace.userId),
            )
        }
    }

    /** The Seedance agreement dialog reports back here; an agreed result resumes the MV submit. */
    fun handlePendingSeedanceAuthorizationResult(bundle: Bundle) {
        if (bundle.getBoolean("confirmed")) {
            store.send(MvAgentUserIntent.ConfirmSeedanceAuthorization)
        } else {
            store.send(MvAgentUserIntent.DismissSeedanceAuthorization)
            fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvSubmitting(false))
        }
    }

}
