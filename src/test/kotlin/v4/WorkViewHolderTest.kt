/*
 * Checks the work card holder built by ViewHolderFactories. After binding one WorkCard, the test
 * reads the like count text, the like state and the button visibilities. It then clicks the card
 * and its buttons, recording each callback's arguments in a shared list to check routing and
 * order.
 */
package v4

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.jalderel.ai.R
import com.jalderel.ai.feature.discover.WorkCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.ViewHolderFactories

@RunWith(RobolectricTestRunner::class)
class WorkViewHolderTest {
    private val parent = FrameLayout(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_DayNight),
    )
    private val calls = mutableListOf<String>()

    @Test
    fun workCardRoutesTapsAndHidesButtonsWithoutCallbacks() {
        // onPlay and onMenu are null, and the test expects their buttons to be GONE while the
        // buttons with callbacks stay visible.
        val holder = ViewHolderFactories.createWorkViewHolder(
            parent,
            onClick = { id, type -> calls += "open $id $type" },
            onLike = { calls += "like $it" },
            onPlay = null,
            onMore = { calls += "more $it" },
            onMenu = null,
        )
        // 1_999 is expected to show as 1K, so the count is truncated rather than rounded to 2K;
        // true is expected to mark the like button selected, and onbeat comes back as the type
        // given to onClick.
        holder.bind(WorkCard("w1", "https://cdn.test/w1.jpg", null, "0:15", 1_999, true, "onbeat"))
        val view = holder.itemView

        assertEquals("1K", view.findViewById<TextView>(R.id.tv_like_count).text.toString())
        assertEquals(true, view.findViewById<View>(R.id.btn_like).isSelected)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_play).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_menu).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_more).visibility)

        // Tapping the whole item opens the work with its id and type, while the like and more
        // buttons pass only the id.
        view.performClick()
        view.findViewById<View>(R.id.btn_like).performClick()
        view.findViewById<View>(R.id.btn_more).performClick()
        assertEquals(listOf("open w1 onbeat", "like w1", "more w1"), calls)
    }
}
