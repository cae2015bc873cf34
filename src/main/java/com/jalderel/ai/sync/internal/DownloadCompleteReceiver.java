package com.jalderel.ai.sync.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class DownloadCompleteReceiver implements Flow {
    // 0: collects the wrapped flow through PairUnwrappingCollector; otherwise emits the value once.
    public final int kind;
    public final Object value;

    public DownloadCompleteReceiver(Object obj, int i) {
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // value must be a Flow when kind is 0. Each element passes through
                // PairUnwrappingCollector before it reaches collector.
                Object collect = ((Flow) this.value).collect(new PairUnwrappingCollector(collector), continuation);
                // The suspension marker is passed up unchanged; any finished result becomes Unit.
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            default:
                // Each collect call emits value exactly once, so every collector receives it
                // again.
                Object emit = collector.emit(this.value, continuation);
                return emit == CoroutineSingletons.COROUTINE_SUSPENDED ? emit : Unit.INSTANCE;
        }
    }
}
