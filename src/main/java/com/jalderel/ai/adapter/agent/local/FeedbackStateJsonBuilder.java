/*
 * Adapts SharedPreferencesFeedbackStateStore.configureJson into a one-argument Kotlin function, so
 * it can be passed wherever a JsonBuilder configuration callback is expected.
 */
package com.jalderel.ai.adapter.agent.local;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonBuilder;

public final class FeedbackStateJsonBuilder implements Function1 {
    public FeedbackStateJsonBuilder() {
    }

    @Override
    public final Object invoke(Object obj) {
        return SharedPreferencesFeedbackStateStore.configureJson((JsonBuilder) obj);
    }
}
