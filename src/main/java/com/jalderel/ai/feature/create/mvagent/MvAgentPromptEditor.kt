package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView

/** The screen's prompt editor (R.id.promptEditor in activity_mv_agent once the editor view is in the build). */
internal val MvAgentBinding.promptEditor: FastPromptEditorView
    get() = root.findViewById(R.id.promptEditor)
