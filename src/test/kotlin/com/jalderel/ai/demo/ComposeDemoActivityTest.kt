/*
 * Starts ComposeDemoActivity with native graphics and walks the Compose semantics tree from the
 * view root. It checks that the counter text goes from Count: 0 to Count: 1 after the first
 * clickable node's click action is invoked.
 */
package com.jalderel.ai.demo

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeDemoActivityTest {
    @Test
    fun demoScreenCountsTheButtonTaps() {
        val activity = Robolectric.buildActivity(ComposeDemoActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the main looper clock 100 ms so the first composition is done before the tree
        // is read.
        looper.idleFor(Duration.ofMillis(100))
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The ComposeView's first child is cast to ViewRootForTest to reach its semanticsOwner.
        val root = composeView.getChildAt(0) as ViewRootForTest

        // Walks the unmerged tree depth first, parent before children, so every node with its own
        // Text is seen.
        fun nodes(): List<SemanticsNode> = buildList {
            fun walk(node: SemanticsNode) {
                add(node)
                node.children.forEach { walk(it) }
            }
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
        }
        fun texts() = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

        assertTrue(texts().toString(), "Count: 0" in texts())
        // The first node in walk order that has an OnClick action is taken as the button. Its
        // action is invoked directly rather than through a touch.
        nodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config.getOrNull(SemanticsActions.OnClick)!!.action!!.invoke()
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(texts().toString(), "Count: 1" in texts())
    }
}
