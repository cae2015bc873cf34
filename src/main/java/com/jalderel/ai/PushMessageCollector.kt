package com.jalderel.ai

// Collects incoming push messages and hands each one to the activity.
class PushMessageCollector(private val activity: MainActivity) {
    suspend fun run() {
        // Messages are handled one at a time; a slow handler delays later ones.
        activity.pushService.onMessage().collect { message -> activity.handlePushMessage(message) }
    }
}
