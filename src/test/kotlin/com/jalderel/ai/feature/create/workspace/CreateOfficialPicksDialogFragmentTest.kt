/*
 * Shows the official picks dialog as a child of a plain fragment inside a bare AppCompat activity,
 * and collects any fragment result sent under the key create_official_picks_result. showPicks
 * returns the parent and a list that grows by one bundle for each delivered result. dialogOf finds
 * the dialog by its tag. The tests check the pick id and name returned on confirm, that the first
 * pick is the default, and that cancel sends nothing.
 */
package com.jalderel.ai.feature.create.workspace

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreateOfficialPicksDialogFragmentTest {
    private fun showPicks(): Pair<Fragment, MutableList<Bundle>> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An AppCompat theme is applied before showNow, so the dialog inflates under it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val parent = Fragment()
        activity.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()
        val results = ArrayList<Bundle>()
        // The listener is registered on the parent's child fragment manager, with the parent as
        // lifecycle owner, before the dialog is shown, so the dialog's result reaches it.
        parent.childFragmentManager.setFragmentResultListener("create_official_picks_result", parent) { _, bundle -> results += bundle }
        // showNow commits synchronously, so the dialog and its binding exist when the method
        // returns.
        CreateOfficialPicksDialogFragment().showNow(parent.childFragmentManager, "create_official_picks")
        return parent to results
    }

    private fun dialogOf(parent: Fragment) =
        parent.childFragmentManager.findFragmentByTag("create_official_picks") as CreateOfficialPicksDialogFragment

    @Test
    fun confirmReturnsTheTappedPickToTheCreateTab() {
        val (parent, results) = showPicks()
        val dialog = dialogOf(parent)
        val grid = dialog._binding!!.recyclerView
        val exactly = android.view.View.MeasureSpec.EXACTLY
        // Nothing lays the grid out in this test, so it is measured and laid out at 1080 by 1920
        // by hand. Without this, findViewHolderForAdapterPosition(1) would return null.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(1920, exactly))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The pick at position 1 is hip_hop_man.
        assertEquals("hip_hop_man", dialog.selectedCategory)

        dialog._binding!!.btnConfirm.performClick()
        // Runs pending transactions so that the dismissal has happened before the dialog-removed
        // check below.
        parent.childFragmentManager.executePendingTransactions()
        assertEquals(listOf("hip_hop_man"), results.map { it.getString("pick_id") })
        assertEquals("Hip Hop Man", results.single().getString("pick_name"))
        assertNull(parent.childFragmentManager.findFragmentByTag("create_official_picks"))
    }

    @Test
    fun confirmWithoutATapReturnsTheFirstPickAndCancelReturnsNothing() {
        val (parent, results) = showPicks()
        dialogOf(parent)._binding!!.btnConfirm.performClick()
        // Confirming without a tap returns the first pick, neon_diva.
        assertEquals(listOf("neon_diva"), results.map { it.getString("pick_id") })

        // A second dialog is shown under the same tag with the same listener. Cancelling it leaves
        // the result count at one.
        CreateOfficialPicksDialogFragment().showNow(parent.childFragmentManager, "create_official_picks")
        dialogOf(parent)._binding!!.btnCancel.performClick()
        assertEquals(1, results.size)
    }
}
