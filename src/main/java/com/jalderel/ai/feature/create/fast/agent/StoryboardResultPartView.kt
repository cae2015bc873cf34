package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The tappable "storyboard ready" row of the chat list; it inflates its title into itself. */
class StoryboardResultPartView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr)
