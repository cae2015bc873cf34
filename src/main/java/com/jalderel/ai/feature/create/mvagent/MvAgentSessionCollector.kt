/*
 * Collects session updates for MvAgentActivity and turns each one into a SetUserSession intent on
 * the page store. When an update shows a login while the store still records none, it also
 * triggers the fast guide status sync. After a login it takes up to two kinds of pending login
 * action, an MV submit and a model choice, and replays them as store intents.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.FlowCollector

/** Pushes session changes into the page store and resumes actions that waited for login. */
class MvAgentSessionCollector(private val activity: MvAgentActivity) : FlowCollector<Session> {
    /**
     * The login check reads the store before SetUserSession is sent, so syncStatus runs while the
     * store has not yet recorded the login.
     */
    override suspend fun emit(value: Session) {
        val session = value
        // Once signed in, the screen asks the server whether it offers the fast-create guide.
        if (session.isLoggedIn && !activity.mviStore.state.value.isLoggedIn) activity.fastGuideCoordinator.syncStatus()
        // Missing credits become 0. Both preferences default to true and are false only when the
        // stored string is exactly "false"; "true", other text or no value gives true.
        activity.mviStore.send(
            MvAgentUserIntent.SetUserSession(
                isLoggedIn = session.isLoggedIn,
                isPremium = session.isPremium,
                credits = session.credits ?: 0,
                userId = session.user?.userId,
                preferredPublicVisibility =
                    activity.preferences.sharedPreferences
                        .getString("public_visibility", null)
                        ?.equals("false")
                        ?.not() ?: true,
                preferredAutoMode =
                    activity.preferences.sharedPreferences
                        .getString("auto_agent", null)
                        ?.equals("false")
                        ?.not() ?: true,
            )
        )
        // Login outcomes are consumed exactly once; peek avoids clearing unrelated pending work.
        if (session.isLoggedIn) {
            // peek checks the type first, so a pending action of another kind stays in the store
            // instead of being consumed here.
            val pendingMvSubmit =
                if (LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit) {
                    LoginPendingActionStore.consume() as? LoginPendingAction.CompleteMvSubmit
                } else {
                    null
                }
            if (pendingMvSubmit != null) {
                // A product name that is not a FastCreateProduct value is skipped, yet
                // reloadAfterLogin still runs.
                runCatching { FastCreateProduct.valueOf(pendingMvSubmit.product) }
                    .getOrNull()
                    ?.let { activity.mviStore.send(MvAgentUserIntent.SetCreateProduct(it)) }
                activity.reloadAfterLogin()
            }
            // Checked on its own, whether or not a submit action was taken above.
            val pendingModel =
                if (LoginPendingActionStore.peek() is LoginPendingAction.SelectMvModel) {
                    LoginPendingActionStore.consume() as? LoginPendingAction.SelectMvModel
                } else {
                    null
                }
            if (pendingModel != null) {
                // Matching ignores case: "expert" gives FAST, "fast" gives the entry named FAST,
                // and a name matching no entry sends no SelectMode.
                val mode = pendingModel.mode
                // The EXPERT mode maps to FAST.
                val selectedMode = if (mode.uppercase() == "EXPERT") {
                    MvAgentMode.FAST
                } else {
                    MvAgentMode.entries.firstOrNull { it.name == mode.uppercase() }
                }
                selectedMode?.let { activity.mviStore.send(MvAgentUserIntent.SelectMode(it)) }
            }
        }
    }
}
