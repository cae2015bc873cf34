/*
 * Runs the app from MainActivity against AppJobTest's stub server and switches to the discover
 * tab. The first test checks that chart card buttons each lay out on one line, that a card opens
 * WorkDetailActivity for a server MV, that liking it reaches the server's user record, and that
 * the share drawer's second target starts a chooser with the work's link. The second test shows
 * that liking an already-liked work unlikes it. The third types a search and opens a song's detail
 * from the results.
 */
package com.jalderel.ai.feature.discover

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.detail.WorkDetailActivity
import com.jalderel.ai.feature.discover.search.SearchResultFragment
import com.jalderel.ai.feature.discover.song.SongDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf

/** Job 3: the discover tab's charts (their cards' buttons each on one line) open a work's detail (ACTION_WORK_DETAIL; like, share drawer's More), and a search opens a song's detail. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DiscoverJobTest : AppJobTest() {

    /**
     * Builds MainActivity and taps the discover tab. The cast fails if the current fragment is not
     * a DiscoverFragment.
     */
    private fun openDiscover(): Pair<MainActivity, DiscoverFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_discover).performClick()
        return activity to activity.currentFragment as DiscoverFragment
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aChartWorkOpensItsDetailTheLikeReachesTheServerAndMoreSharesItsLink() {
        val user = signIn("ines@example.com")
        val (activity, discover) = openDiscover()
        val list = discover.requireView().findViewById<RecyclerView>(R.id.rv_content)
        idleUntil { list.childCount > 0 }
        // Each of the first card's play, more and menu buttons must lay its text out on a single
        // line.
        for (id in listOf(R.id.btn_play, R.id.btn_more, R.id.btn_menu)) assertEquals(1, list.getChildAt(0).findViewById<TextView>(id).layout.lineCount)
        list.getChildAt(0).performClick()
        val intent = nextStarted(activity)
        // The activity is found by resolving the intent through the package manager rather than by
        // reading the component, so an intent that names only an action also passes.
        assertEquals(WorkDetailActivity::class.java.name, activity.packageManager.resolveActivity(intent, 0).activityInfo.name)
        // The work_id extra is a string, so it is matched against the string form of each server
        // MV id.
        val mv = server.state.mvs.first { it.id.toString() == intent.getStringExtra("work_id") }

        // The detail screen is built with the captured intent, so it receives the same extras.
        val detail = Robolectric.buildActivity(WorkDetailActivity::class.java, intent).setup().get()
        idleUntil { detail.binding.tvTitle.text.toString() == mv.name }
        detail.binding.btnLike.performClick()
        // The like succeeds once the server's record for this user contains the MV id.
        idleUntil { mv.id in user.likedMvs }

        detail.binding.btnShare.performClick()
        idleUntil { detail.supportFragmentManager.findFragmentByTag("share")?.view != null }
        val drawer = detail.supportFragmentManager.findFragmentByTag("share")!!
        // The target at index 1 in the share drawer is More.
        drawer.requireView().findViewById<android.view.ViewGroup>(R.id.share_drawer_targets).getChildAt(1).performClick()
        val chooser = nextStarted(detail)
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT. Its text is the detail link ending in
        // the MV id.
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("https://app.example/detail?id=" + mv.id, send.getStringExtra(android.content.Intent.EXTRA_TEXT))
        // The share drawer closes after a target is used.
        idleUntil { detail.supportFragmentManager.findFragmentByTag("share") == null }
    }

    @Test
    fun theLikeButtonOnAnAlreadyLikedChartWorkUnlikesIt() {
        val user = signIn("ines@example.com")
        // Every server MV is marked as liked before the tab opens, so the list shows the first
        // work as already liked.
        server.state.mvs.forEach { user.likedMvs.add(it.id) }
        val (_, discover) = openDiscover()
        val list = discover.requireView().findViewById<RecyclerView>(R.id.rv_content)
        idleUntil { list.childCount > 0 }
        // The part of the work id after the last underscore is parsed as the MV's numeric id.
        val mvId = discover.store.state.value.works.first().id.substringAfterLast('_').toLong()
        list.getChildAt(0).findViewById<View>(R.id.btn_like).performClick()
        idleUntil { mvId !in user.likedMvs }
        // Besides the server record, the store's first work also turns to not liked.
        assertEquals(false, discover.store.state.value.works.first().isLiked)
    }

    @Test
    fun aSearchShowsResultsAndASongOpensItsDetail() {
        val (activity, discover) = openDiscover()
        // Focus is requested before the text is set. The search runs from the text change, and the
        // test waits for the search fragment.
        discover.requireView().findViewById<EditText>(R.id.et_search).apply { requestFocus(); setText("Neon") }
        idleUntil { discover.childFragmentManager.findFragmentByTag("search") is SearchResultFragment }
        val songs = discover.childFragmentManager.findFragmentByTag("search")!!.requireView().findViewById<RecyclerView>(R.id.rv_songs)
        idleUntil { songs.childCount > 0 }
        songs.getChildAt(0).performClick()
        val intent = nextStarted(activity)
        assertEquals(SongDetailActivity::class.java.name, intent.component?.className)

        val song = Robolectric.buildActivity(SongDetailActivity::class.java, intent).setup().get()
        // The song screen is ready once its name reads "Hit Song " followed by the song_id extra.
        idleUntil { song.findViewById<TextView>(R.id.song_detail_name).text.toString() == "Hit Song " + intent.getStringExtra("song_id") }
    }
}
