/*
 * Builds DemoScreen as a Compose lambda and sets it as the activity's content, wrapped in
 * AdaptiveTheme, after AdaptiveBaseActivity's own onCreate setup has run.
 */
package com.jalderel.ai.demo

import android.os.Bundle
import adaptive.AdaptiveTheme
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import demo.ui.DemoScreen

class ComposeDemoActivity : AdaptiveBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content: @Composable () -> Unit = { DemoScreen() }

        // Start showing the content, wrapped in the adaptive theme
        setContent { AdaptiveTheme(content) }
    }
}
