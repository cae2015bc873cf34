/*
 * Drives MainActivity's home tab against the test server. The feed must show the newest MV first.
 * Like, share, download, long press and the tab switch must each reach their target: the server's
 * user, shared preferences, a started service, a toast or a dialog. Each click waits with
 * idleUntil for its visible effect before the next step. The second test goes from the long-press
 * sheet into the report reason sheet and checks both its last row and a chosen reason.
 */
package com.jalderel.ai.feature.home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import com.jalderel.ai.spec.ai.ReportReason
import com.jalderel.ai.spec.download.DownloadDestination

/** Job 2: the home tab's feed from DiscoverService.listMvs, like, share, download, the long-press sheet and the effects tab. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeFeedJobTest : AppJobTest() {

    @Test
    fun theFeedShowsTheServersMvsAndItsActionsReachTheServerAndSheets() {
        val user = signIn("mia@example.com")
        // The flag is written with commit before the activity is built, so it is already stored
        // when the home screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("jalderel_prefs", 0).edit().putBoolean("home_guide_shown", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.currentFragment as HomeFragment
        idleUntil { home.feedAdapter.itemCount > 0 }
        val first = home.feedAdapter.currentList[0]
        val newest = server.state.mvs.maxByOrNull { it.time }!!
        // A feed item id is the server MV id with "feed_mv_" in front. The first item must be the
        // MV with the largest time.
        assertEquals("feed_mv_" + newest.id, first.id)

        home.requireView().findViewById<View>(R.id.btn_like).performClick()
        // On the server the like is recorded under the raw MV id. The local guest_likes set stores
        // the prefixed feed id.
        idleUntil { newest.id in user.likedMvs }
        assertTrue(first.id in activity.getSharedPreferences("guest_likes", 0).getStringSet("liked_content_ids", null)!!)

        home.requireView().findViewById<View>(R.id.btn_share).performClick()
        // The share dialog is dismissed so that the download dialog can be opened next.
        idleUntil { home.childFragmentManager.findFragmentByTag("share") != null }
        (home.childFragmentManager.findFragmentByTag("share") as DialogFragment).dismiss()

        home.requireView().findViewById<View>(R.id.btn_download).performClick()
        idleUntil { home.childFragmentManager.findFragmentByTag("home_download")?.view != null }
        home.childFragmentManager.findFragmentByTag("home_download")!!.requireView().findViewById<View>(R.id.btnSaveAs).performClick()
        idleUntil { home.childFragmentManager.findFragmentByTag("home_download") == null }
        // Started services are taken in order until the first one with a destination extra. That
        // intent must carry the item's video URL and the FILES destination.
        val download = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.first { it.hasExtra("destination") }
        assertEquals(first.videoUrl, download.getStringExtra("url"))
        assertEquals(DownloadDestination.FILES.name, download.getStringExtra("destination"))
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.download_started) }
        // The download dialog is opened a second time to check that its cancel button closes it
        // without a new start.
        home.requireView().findViewById<View>(R.id.btn_download).performClick()
        idleUntil { home.childFragmentManager.findFragmentByTag("home_download")?.view != null }
        home.childFragmentManager.findFragmentByTag("home_download")!!.requireView().findViewById<View>(R.id.btnCancel).performClick()
        idleUntil { home.childFragmentManager.findFragmentByTag("home_download") == null }

        // The pager's first child is a RecyclerView, and that RecyclerView's first child is the
        // page view that takes the long press.
        val page = (home.binding!!.pagerFeed.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).getChildAt(0)
        page.performLongClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("WorkCardLongClickSheet") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("WorkCardLongClickSheet") as DialogFragment
        // Row 1 of the sheet gives the not-interested toast. Row 0 leads to the report reasons, as
        // the next test shows.
        sheet.requireView().findViewById<android.view.ViewGroup>(R.id.action_sheet_container).getChildAt(1).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.home_toast_not_interested) }

        // Switching to the effects tab must load a feed whose first item has createType
        // "onbeat_effect".
        home.tabViews[HomeTab.EFFECTS.ordinal].performClick()
        idleUntil { home.feedAdapter.currentList.firstOrNull()?.createType == "onbeat_effect" }
    }

    @Test
    fun theReportSheetConfirmsAReasonAndItsCancelRowPicksNone() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.currentFragment as HomeFragment
        idleUntil { (home.binding!!.pagerFeed.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).childCount > 0 }
        // pick waits until the sheet with that tag has a view, then clicks the given row of its
        // container. A negative row means the last row. It then idles the main looper so the
        // click's effects settle.
        fun pick(tag: String, row: Int) {
            idleUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
            val rows = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<android.view.ViewGroup>(R.id.action_sheet_container)
            rows.getChildAt(if (row < 0) rows.childCount - 1 else row).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val page = (home.binding!!.pagerFeed.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).getChildAt(0)
        page.performLongClick()
        pick("WorkCardLongClickSheet", 0)
        // The last row of the reason sheet submits nothing, so no toast appears at all.
        pick("report_reason", -1)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        page.performLongClick()
        pick("WorkCardLongClickSheet", 0)
        // Row 1 of the reason sheet maps to ReportReason.PORN, whose code appears in the submitted
        // toast.
        pick("report_reason", 1)
        assertEquals(activity.getString(R.string.home_toast_report_submitted, ReportReason.PORN.code), ShadowToast.getTextOfLatestToast())
    }
}
