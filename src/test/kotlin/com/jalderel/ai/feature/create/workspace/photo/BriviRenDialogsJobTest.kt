/*
 * Starts the whole app from MainActivity with a signed-in user, opens the create tab and taps the
 * photo karaoke card in the mode carousel. It then opens three dialogs in turn: the scene sheet,
 * the custom scene dialog reached from the sheet's first card, and the my-assets dialog from the
 * add-image popup menu. Each one is checked with assertReadable. signIn and idleUntil come from
 * AppJobTest.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.WorkspaceViewHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The photo karaoke dialogs from the app's start: they sit on a transparent window, so each must bring its own dark surface. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BriviRenDialogsJobTest : AppJobTest() {

    /** The dialog's root paints an opaque surface and every text on it reads light. */
    private fun assertReadable(dialog: DialogFragment) {
        val root = dialog.requireView()
        // The root's background must be a ColorDrawable with alpha 255. Any other drawable type,
        // or no background at all, counts as alpha 0 and fails.
        assertTrue("no opaque surface under ${dialog.tag}", Color.alpha((root.background as? ColorDrawable)?.color ?: 0) == 255)
        // Walks the view tree depth first and collects every TextView. Buttons count too, since
        // Button extends TextView.
        fun textsOf(v: View): List<TextView> = when (v) {
            is TextView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
            else -> emptyList()
        }
        textsOf(root).filter { it.text.isNotEmpty() }.forEach {
            val c = it.currentTextColor
            // The red, green and blue channels must add up to more than 480, which means an
            // average above 160. White (765) passes, while a grey of 128 per channel (384) fails.
            // Views with empty text are skipped by the filter above.
            assertTrue("'${it.text}' draws dark in ${dialog.tag}", Color.red(c) + Color.green(c) + Color.blue(c) > 3 * 160)
        }
    }

    @Test
    fun theSceneCustomSceneAndMyAssetsDialogsDrawOnTheirOwnDarkSurface() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signIn("photo@example.com")
        main.findViewById<View>(R.id.nav_create).performClick()
        // Idling the main looper lets the tab switch's fragment transaction run before
        // currentFragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        // The position comes from CreateMode.ordered, so the test follows any reordering of modes.
        val photo = CreateMode.ordered.indexOf(CreateMode.PHOTO_KARAOKE)
        // Scrolling first makes the carousel create a holder for that position. The test then
        // waits for the holder before clicking it.
        create.binding.rvModes.scrollToPosition(photo)
        idleUntil { create.binding.rvModes.findViewHolderForAdapterPosition(photo) != null }
        (create.binding.rvModes.findViewHolderForAdapterPosition(photo) as WorkspaceViewHolder).binding.modeCard.performClick()
        idleUntil { create.binding.photoComposer.btnScene.isShown }
        // Returns the dialog only once its view has been created. A fragment that is added but not
        // yet created gives null.
        val shown = { tag: String -> create.childFragmentManager.findFragmentByTag(tag)?.takeIf { it.view != null } as DialogFragment? }

        // The scene sheet; its first card ("custom") opens the custom scene dialog.
        create.binding.photoComposer.btnScene.performClick()
        idleUntil { shown("photo_scene") != null }
        val scene = shown("photo_scene")!!
        assertReadable(scene)
        val scenes = scene.requireView().findViewById<RecyclerView>(R.id.rv_scenes)
        idleUntil { scenes.findViewHolderForAdapterPosition(0) != null }
        // The click goes to the scene_card view inside the item, not to the item view itself.
        scenes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.scene_card).performClick()
        idleUntil { shown("photo_custom") != null }
        val custom = shown("photo_custom")!!
        assertReadable(custom)
        custom.requireView().findViewById<View>(R.id.btn_cancel).performClick()
        // The custom dialog has to be gone before the add-image menu opens, so that only one
        // dialog is on screen at a time.
        idleUntil { shown("photo_custom") == null }

        // The add button's menu, its second row: my assets.
        create.binding.photoComposer.btnAddImage.performClick()
        // The menu is a PopupWindow, found through the application shadow's latest popup window
        // once it is showing.
        idleUntil { shadowOf(main.application).latestPopupWindow?.isShowing == true }
        (shadowOf(main.application).latestPopupWindow.contentView as ViewGroup).getChildAt(1).performClick()
        idleUntil { shown("photo_assets") != null }
        // The my-assets dialog gets the same surface and text-colour check as the other two
        // dialogs.
        assertReadable(shown("photo_assets")!!)
    }
}
