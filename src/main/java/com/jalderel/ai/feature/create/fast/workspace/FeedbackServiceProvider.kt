/*
 * Fetches FeedbackService from the fragment's Koin scope on each invoke, not at construction.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.agent.FeedbackService
import org.koin.android.ext.android.getKoinScope

class FeedbackServiceProvider(private val fragment: FastWorkspaceHostFragment) : () -> FeedbackService {
    override fun invoke(): FeedbackService = fragment.getKoinScope().get()
}
