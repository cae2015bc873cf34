package com.jalderel.ai.feature.create.mv.generation

import com.jalderel.ai.spec.agent.ChatCommand

internal suspend fun MvAgentGenerationViewModel.sendChatCommandFlow(command: ChatCommand) {
    // The command is not sent from here; only the session is refreshed.
    sessionRepo.refreshProfile()
}
