/*
 * Defers a read from an okio m_2 source until invoke() is called. The kind picks between the
 * prompt-enhancement response-body reader and the agent line reader.
 */
package com.jalderel.ai.adapter.fast.real;

import kotlin.jvm.functions.Function0;

import okio.m_2;

public final class FastDispatchThunk implements Function0 {
    // Selects which call invoke() makes.
    public final int kind;
    public final m_2 source;

    public FastDispatchThunk(m_2 source, int i) {
        this.kind = i;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RealFastPromptEnhancementAdapter$enhance$1.readResponseBody(this.source);
            // Any kind other than 0 reads through RealFastAgentAdapter.readSourceLine.
            default:
                return RealFastAgentAdapter.readSourceLine(this.source);
        }
    }
}
