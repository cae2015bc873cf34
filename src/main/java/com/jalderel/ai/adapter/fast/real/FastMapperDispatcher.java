/*
 * Routes one argument to one of seven static helpers, chosen by the kind given at construction: a
 * progress report, four JsonBuilder configurers, a diagnostic handler or a byte-to-hex conversion.
 * Each case casts the argument to the type its helper takes.
 */
package com.jalderel.ai.adapter.fast.real;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonBuilder;

public final class FastMapperDispatcher implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;

    public FastMapperDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return RealFastChatAttachmentUploadAdapter$upload$2.reportProgress((Integer) obj);
            case 1:
                return FastFinalAssetMapper.configureJson((JsonBuilder) obj);
            case 2:
                return FastFinalManifestMapper.configureJson((JsonBuilder) obj);
            case 3:
                return FastMusicAnalysisPayloadMapper.configureJson((JsonBuilder) obj);
            case 4:
                return FastRetrofitFactory.configureDefaultJson((JsonBuilder) obj);
            case 5:
                return RealFastAgentAdapter.ignoreDiagnostic((String) obj);
            // Kinds 6 and above, and all negative kinds, fall through to toHex.
            default:
                return SharedPreferencesFastRenderProvenanceStore.toHex((Byte) obj);
        }
    }
}
