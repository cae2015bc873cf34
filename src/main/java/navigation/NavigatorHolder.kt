/*
 * Builds an Intent for each Route case: tab routes reopen MainActivity with a tab index, named
 * screens get a package and class name, pricing routes share one screen with a tier extra, and the
 * rest are action Intents passed through toApp. navigate starts the result; generation stages
 * yield none.
 */
package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jalderel.ai.spec.route.NavigationActions
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.route.toApp

/**
 * Turns a [Route] into the Intent of the screen that shows it and starts it. Screens are named by
 * class name or by their in-app action, so the navigator needs none of them to be loaded.
 */
class NavigatorHolder {
    fun navigate(context: Context, route: Route) {
        // A null Intent returns quietly, so passing a generation stage here starts nothing.
        val intent = intentFor(context, route) ?: return
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The Intent for [route]; null for the generation stages, which are tabs of their own screen. */
    fun intentFor(context: Context, route: Route): Intent? = when (route) {
        // Tab indices are not in screen order: Profile 0, Home 1, Discover 2, Inbox 4; no route
        // here uses 3.
        Route.Home -> tab(context, 1)
        Route.Discover -> tab(context, 2)
        Route.Profile -> tab(context, 0)
        Route.Inbox -> tab(context, 4)
        Route.Login -> Intent(NavigationActions.ACTION_LOGIN).toApp(context)
        is Route.WorkDetail -> Intent(NavigationActions.ACTION_WORK_DETAIL).toApp(context)
            .putExtra("work_id", route.workId)
            .putExtra("create_type", route.createType)
        is Route.MvAgentCreate -> Intent(NavigationActions.ACTION_MV_AGENT_CREATE).toApp(context)
            .putExtra("music_id", route.musicId)
            .putExtra("create_type", route.createProduct)
        is Route.OnbeatCreate -> Intent(NavigationActions.ACTION_ONBEAT_PARAMS).toApp(context)
            .putExtra("template_id", route.templateId)
        is Route.SongDetail -> screen(context, "feature.discover.song.SongDetailActivity").putExtra("song_id", route.songId)
        is Route.BriviRenTask -> screen(context, "feature.create.briviren.BriviRenTaskActivity").putExtra("flow_uuid", route.flowUuid)
        is Route.ResumeAgentSession -> screen(context, "feature.create.mv.generation.MvAgentGenerationActivity")
            .putExtra("task_id", route.flowUuid)
            .putExtra("agent_kind", route.agentType)
            .putExtra("mode", route.mode)
            .putExtra("create_type", route.createType)
        Route.Settings -> screen(context, "feature.profile.settings.SettingsActivity")
        Route.Subscription -> screen(context, "feature.profile.subscription.SubscriptionActivity")
        Route.PricingBasic -> pricing(context, "basic")
        Route.PricingCreator -> pricing(context, "creator")
        Route.PricingPro -> pricing(context, "pro")
        Route.PricingUltimate -> pricing(context, "ultimate")
        Route.CreditTopUp -> screen(context, "feature.profile.credits.CreditTopUpActivity")
        Route.CreditHistory -> screen(context, "feature.profile.credits.CreditHistoryActivity")
        // Naming these cases instead of an else keeps the when exhaustive, so a new Route case
        // fails to compile until it is mapped.
        Route.MusicAnalysis, Route.VideoClips, Route.ReferenceImages, Route.StyleFramework, Route.InputAnalysis,
        Route.ScenePlanning, Route.ShotPlanning, Route.Storyboard, Route.FinalVideo -> null
    }

    /**
     * Only the class name is built: "MainActivity" becomes com.jalderel.ai.MainActivity in the
     * running package, and a wrong name shows up only when the activity is started.
     */
    private fun screen(context: Context, name: String) =
        Intent().setClassName(context.packageName, "com.jalderel.ai.$name")

    /**
     * CLEAR_TOP with SINGLE_TOP brings back a running MainActivity, finishing the screens above
     * it, and hands it the tab extra through onNewIntent.
     */
    private fun tab(context: Context, index: Int) = screen(context, "MainActivity")
        .putExtra(EXTRA_MAIN_TAB, index)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    private fun pricing(context: Context, tier: String) =
        screen(context, "feature.profile.pricing.PricingDetailActivity").putExtra("tier", tier)

    companion object {
        /** The tab MainActivity shows, as IndexedValueSupplier numbers them. */
        const val EXTRA_MAIN_TAB = "main_tab"
    }
}
