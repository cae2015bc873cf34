/*
 * Holds the dependencies that workspace actions share, so classes such as ConfirmAuthorization and
 * FetchAuthorizationStatus take one host instead of many parameters and send their results through
 * its mvStore. It also locates the authorization dialog among the fragment's child fragments.
 */
package com.jalderel.ai.feature.create.workspace

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.feature.create.CreateHomeActions
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.mvagent.FastSeedanceAuthorizationDialogFragment
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import com.jalderel.ai.feature.create.mvagent.MvAgentStore
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import navigation.NavigatorHolder

// ─────────────────────────────────────────────────────────────────────────────
// Store 交互
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 工作台对 MV 流程的宿主依赖：Fragment、`MvAgentStore`、创建协调器、能力/授权服务、
 * 路由、协程作用域，以及两个提交回调 [onSubmitSettled] / [onCreateSucceeded]。
 */
internal class MvWorkspaceHost(
    val fragment: CreateHomeFragment,
    val mvStore: MvAgentStore,
    val coordinator: MvAgentCreateCoordinator,
    val capabilityService: FastCapabilityService,
    val authorizationService: FastCreateAuthorizationService,
    @JvmField val appRouter: NavigatorHolder,
    val scope: LifecycleCoroutineScope,
    /** 本轮提交结束时通知上层。 */
    val onSubmitSettled: CreateHomeActions,
    /** 成功建任务时通知上层。 */
    val onCreateSucceeded: CreateHomeActions,
) {

    /**
     * Looks the dialog up by its tag and returns null when no fragment has that tag, so callers
     * must check before using it.
     */
    fun findAuthorizationDialog(): FastSeedanceAuthorizationDialogFragment? =
        fragment.childFragmentManager.findFragmentByTag("fast_seedance_authorization")
            /**
             * The as? cast also yields null, not an exception, if a fragment of another type sits
             * under the tag.
             */
            as? FastSeedanceAuthorizationDialogFragment
}
