/*
 * Turns one source Flow into one of twenty-one transformed flows. On each collect, it builds a new
 * collector chosen by mode around the downstream collector, so items travel from the source
 * through the chosen collector to the downstream one. No state is shared between collections,
 * because every call makes its own wrapper and collects the source afresh. Only the suspension
 * marker from the source is passed back; any other result becomes Unit.
 */
package com.jalderel.ai.feature.create.mv.generation;

import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode10Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode11Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode12Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode13Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode14Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode15Collector;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode9Collector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

// Wraps the downstream collector in the transform selected by mode and collects the source into it.
public final class StageFlow implements Flow {
    /**
     * Selects the wrapper. 0 through 19 map to fixed collectors, and any other value, negative or
     * above 19, takes the default branch.
     */
    public final int mode;
    /**
     * Upstream flow, collected again on every call to collect; nothing from it is cached here.
     */
    public final Flow source;

    /**
     * Takes the flow first and mode second, the reverse of the field order. For example, new
     * StageFlow(upstream, 1) builds the ConnectedStateFilter variant.
     */
    public StageFlow(Flow flow, int i) {
        this.mode = i;
        this.source = flow;
    }

    /**
     * Each branch builds a fresh wrapper for the given downstream collector, so two concurrent
     * collections of one StageFlow never share wrapper state. The continuation is handed through
     * unchanged, so a suspension inside the source suspends the caller directly.
     */
    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (this.mode) {
            case 0:
                // Mode 0 passes items through MvStateMapper, whose emit resumes through
                // EmitContinuation when it suspends.
                MvStateMapper mvStateMapper = new MvStateMapper(collector);
                Object collect = this.source.collect(mvStateMapper, continuation);
                // If the source suspended, COROUTINE_SUSPENDED must go back up so the caller waits
                // to be resumed. Any other return means collection finished, and it is replaced by
                // Unit because Flow.collect yields no value. Every branch below repeats this
                // check.
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            case 1:
                // Mode 1 passes items through ConnectedStateFilter, whose emit resumes through
                // PreviewEmitContinuation.
                ConnectedStateFilter connectedStateFilter = new ConnectedStateFilter(collector);
                Object collect2 = this.source.collect(connectedStateFilter, continuation);
                return collect2 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect2 : Unit.INSTANCE;
            case 2:
                // Mode 2 uses the collector in the preview package. Modes 3 to 8 below use ones in
                // preview.stages, written out in full because they are not imported.
                com.jalderel.ai.feature.create.mv.generation.preview.StageFlowMode2Collector mode2Collector = new com.jalderel.ai.feature.create.mv.generation.preview.StageFlowMode2Collector(collector);
                Object collect3 = this.source.collect(mode2Collector, continuation);
                return collect3 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect3 : Unit.INSTANCE;
            case 3:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode3Collector mode3Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode3Collector(collector);
                Object collect4 = this.source.collect(mode3Collector, continuation);
                return collect4 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect4 : Unit.INSTANCE;
            case 4:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode4Collector mode4Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode4Collector(collector);
                Object collect5 = this.source.collect(mode4Collector, continuation);
                return collect5 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect5 : Unit.INSTANCE;
            case 5:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode5Collector mode5Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode5Collector(collector);
                Object collect6 = this.source.collect(mode5Collector, continuation);
                return collect6 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect6 : Unit.INSTANCE;
            case 6:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode6Collector mode6Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode6Collector(collector);
                Object collect7 = this.source.collect(mode6Collector, continuation);
                return collect7 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect7 : Unit.INSTANCE;
            case 7:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode7Collector mode7Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode7Collector(collector);
                Object collect8 = this.source.collect(mode7Collector, continuation);
                return collect8 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect8 : Unit.INSTANCE;
            case 8:
                com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode8Collector mode8Collector = new com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowMode8Collector(collector);
                Object collect9 = this.source.collect(mode8Collector, continuation);
                return collect9 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect9 : Unit.INSTANCE;
            case 9:
                // Modes 9 to 15 use the imported preview.stages collectors, one class per mode;
                // for example, mode 12 wraps the downstream collector in StageFlowMode12Collector.
                StageFlowMode9Collector mode9Collector = new StageFlowMode9Collector(collector);
                Object collect10 = this.source.collect(mode9Collector, continuation);
                return collect10 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect10 : Unit.INSTANCE;
            case 10:
                StageFlowMode10Collector mode10Collector = new StageFlowMode10Collector(collector);
                Object collect11 = this.source.collect(mode10Collector, continuation);
                return collect11 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect11 : Unit.INSTANCE;
            case 11:
                StageFlowMode11Collector mode11Collector = new StageFlowMode11Collector(collector);
                Object collect12 = this.source.collect(mode11Collector, continuation);
                return collect12 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect12 : Unit.INSTANCE;
            case 12:
                StageFlowMode12Collector mode12Collector = new StageFlowMode12Collector(collector);
                Object collect13 = this.source.collect(mode12Collector, continuation);
                return collect13 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect13 : Unit.INSTANCE;
            case 13:
                StageFlowMode13Collector mode13Collector = new StageFlowMode13Collector(collector);
                Object collect14 = this.source.collect(mode13Collector, continuation);
                return collect14 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect14 : Unit.INSTANCE;
            case 14:
                StageFlowMode14Collector mode14Collector = new StageFlowMode14Collector(collector);
                Object collect15 = this.source.collect(mode14Collector, continuation);
                return collect15 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect15 : Unit.INSTANCE;
            case 15:
                StageFlowMode15Collector mode15Collector = new StageFlowMode15Collector(collector);
                Object collect16 = this.source.collect(mode15Collector, continuation);
                return collect16 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect16 : Unit.INSTANCE;
            case 16:
                // Modes 16 to 19 use collectors from the onbeat feature: 16 from
                // onbeat.generation, and 17 to 19 from onbeat.generation.stages.
                com.jalderel.ai.feature.create.onbeat.generation.StageFlowMode16Collector mode16Collector = new com.jalderel.ai.feature.create.onbeat.generation.StageFlowMode16Collector(collector);
                Object collect17 = this.source.collect(mode16Collector, continuation);
                return collect17 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect17 : Unit.INSTANCE;
            case 17:
                com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode17Collector mode17Collector = new com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode17Collector(collector);
                Object collect18 = this.source.collect(mode17Collector, continuation);
                return collect18 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect18 : Unit.INSTANCE;
            case 18:
                com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode18Collector mode18Collector = new com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode18Collector(collector);
                Object collect19 = this.source.collect(mode18Collector, continuation);
                return collect19 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect19 : Unit.INSTANCE;
            case 19:
                com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode19Collector mode19Collector = new com.jalderel.ai.feature.create.onbeat.generation.stages.StageFlowMode19Collector(collector);
                Object collect20 = this.source.collect(mode19Collector, continuation);
                return collect20 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect20 : Unit.INSTANCE;
            default:
                // Reached by any mode outside 0 to 19, such as 20 or -1, and wraps with the
                // onbeat.params collector. An unexpected mode therefore does not throw; it picks
                // this collector.
                com.jalderel.ai.feature.create.onbeat.params.StageFlowDefaultCollector defaultCollector = new com.jalderel.ai.feature.create.onbeat.params.StageFlowDefaultCollector(collector);
                Object collect21 = this.source.collect(defaultCollector, continuation);
                return collect21 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect21 : Unit.INSTANCE;
        }
    }
}
