/*
 * Checks which Intent NavigatorHolder builds for each Route and what navigate starts. Tab routes
 * reopen MainActivity with a tab number extra. Action routes use an in-app action, with this
 * package set and route data as extras. Generation stages get no intent and start nothing, and
 * starts from the application context add FLAG_ACTIVITY_NEW_TASK.
 */
package navigation

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.jalderel.ai.spec.route.NavigationActions
import com.jalderel.ai.spec.route.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigatorHolderTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val navigator = NavigatorHolder()

    @Test
    fun tabRoutesReopenMainActivityOnTheirTab() {
        // Inbox maps to tab 4 and Home to 1; -1 is the default that would show a missing extra.
        val intent = navigator.intentFor(context, Route.Inbox)!!
        assertEquals("com.jalderel.ai.MainActivity", intent.component?.className)
        assertEquals(4, intent.getIntExtra(NavigatorHolder.EXTRA_MAIN_TAB, -1))
        assertEquals(1, navigator.intentFor(context, Route.Home)!!.getIntExtra(NavigatorHolder.EXTRA_MAIN_TAB, -1))
    }

    @Test
    fun actionRoutesStayInsideTheAppAndCarryTheirExtras() {
        // Setting the intent's package to this app keeps the action from resolving in other apps.
        val intent = navigator.intentFor(context, Route.WorkDetail("42", "ONBEAT"))!!
        assertEquals(NavigationActions.ACTION_WORK_DETAIL, intent.action)
        assertEquals(context.packageName, intent.`package`)
        assertEquals("42", intent.getStringExtra("work_id"))
        // PricingUltimate carries a tier extra of "ultimate".
        assertEquals("ultimate", navigator.intentFor(context, Route.PricingUltimate)!!.getStringExtra("tier"))
    }

    @Test
    fun generationStagesOpenNothing() {
        // Storyboard yields no intent, and navigate then starts no activity.
        assertNull(navigator.intentFor(context, Route.Storyboard))
        navigator.navigate(context, Route.Storyboard)
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun navigatingFromOutsideAnActivityStartsANewTask() {
        // The application context is not an activity, so the started intent must include
        // FLAG_ACTIVITY_NEW_TASK; the mask checks that bit alone.
        navigator.navigate(context, Route.Settings)
        val started = shadowOf(context).nextStartedActivity
        assertEquals("com.jalderel.ai.feature.profile.settings.SettingsActivity", started.component?.className)
        assertEquals(android.content.Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
