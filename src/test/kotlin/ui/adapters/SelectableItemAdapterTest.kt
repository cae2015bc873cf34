/*
 * Checks, under Robolectric, how the scene adapter lays out and wires premade and custom scene
 * cards. Each card is created and bound through the adapter's own view holder calls, then its view
 * visibilities are read and its click targets are pressed. Every callback appends a line to the
 * shared calls list, so the assertions check both which listener fired and the order in which they
 * fired.
 */
package ui.adapters

import android.view.View
import android.widget.FrameLayout
import app.briviren.BriviRenScenePreset
import app.briviren.SceneViewHolder
import com.jalderel.ai.feature.create.workspace.BriviRenScene
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectableItemAdapterTest {
    /**
     * The premade scene carries a drawable and false as its fourth argument; the custom one has no
     * drawable and true, and the test expects it to show the placeholder instead.
     */
    private val premade = BriviRenScenePreset(BriviRenScene("beach", "Beach", "a beach", false), android.R.drawable.star_on)
    private val custom = BriviRenScenePreset(BriviRenScene("custom", "Custom", "", true), null)
    private val calls = mutableListOf<String>()

    /**
     * Creates a holder against a throwaway FrameLayout parent with view type 0 and binds it at the
     * given position; the cast expects the adapter to hand back a SceneViewHolder.
     */
    private fun bind(adapter: SelectableItemAdapter, position: Int): SceneViewHolder {
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0) as SceneViewHolder
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    @Test
    fun sceneCardsSelectEditAndShowTheCustomPlaceholder() {
        val adapter = SelectableItemAdapter(arrayListOf(premade, custom), { calls += "select ${it.scene.sceneId}" }, { calls += "edit ${it.scene.sceneId}" })
        val card = bind(adapter, 0).binding
        val customCard = bind(adapter, 1).binding

        // A premade scene shows its image and, with an edit listener, the edit button.
        assertEquals(View.VISIBLE, card.btnEditScene.visibility)
        assertEquals(View.VISIBLE, card.ivScene.visibility)
        // A custom scene swaps name and image for the placeholder and cannot be edited.
        assertEquals(View.VISIBLE, customCard.customPlaceholder.visibility)
        assertEquals(View.GONE, customCard.tvSceneName.visibility)
        assertEquals(View.GONE, customCard.btnEditScene.visibility)

        // Clicks are replayed in a fixed order, so the recorded list checks order as well as
        // routing; the custom card is only clicked as a whole, since its edit button is hidden.
        card.sceneCard.performClick()
        card.btnEditScene.performClick()
        customCard.sceneCard.performClick()
        assertEquals(listOf("select beach", "edit beach", "select custom"), calls)
    }

    @Test
    fun withoutAnEditListenerNoCardOffersEditing() {
        // A null edit listener must hide the edit button even on a premade scene, the case that
        // showed it in the test above.
        val adapter = SelectableItemAdapter(arrayListOf(premade), { }, null)
        assertEquals(View.GONE, bind(adapter, 0).binding.btnEditScene.visibility)
    }
}
