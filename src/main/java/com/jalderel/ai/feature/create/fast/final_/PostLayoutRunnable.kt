package com.jalderel.ai.feature.create.fast.final_

/** What the final screen does after [UpgradePromptChecker.shouldShowUpgradePrompt]: download or show the upgrade prompt. */
enum class PostLayoutRunnable { DOWNLOAD_CURRENT, SHOW_UPGRADE_PROMPT }
