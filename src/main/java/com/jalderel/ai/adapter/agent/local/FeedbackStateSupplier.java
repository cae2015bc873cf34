/*
 * Supplies one of two serializers of SharedPreferencesFeedbackStateStore.StoredFeedbackState when
 * invoked, chosen by the kind fixed at construction.
 */
package com.jalderel.ai.adapter.agent.local;

import kotlin.jvm.functions.Function0;

public final class FeedbackStateSupplier implements Function0 {
    // Selects which serializer invoke() supplies.
    public final int kind;

    public FeedbackStateSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SharedPreferencesFeedbackStateStore.StoredFeedbackState.feedbackMapSerializer();
            // Every kind other than 0, including negative values, yields the feedback-history map
            // serializer.
            default:
                return SharedPreferencesFeedbackStateStore.StoredFeedbackState.feedbackHistoryMapSerializer();
        }
    }
}
