/*
 * Holds the suspended state of WatermarkGenerator.runWatermark between resumptions: label records
 * where to continue and the L fields keep its locals.
 */
package com.jalderel.ai.util.media;

import ca.m_2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class MediaSuspendContinuation extends ga.c_2 {
  Object L$0;
  Object L$1;
  Object L$2;
  int label;
  Object result;
  final WatermarkGenerator this$0;

  public MediaSuspendContinuation(WatermarkGenerator watermarkGenerator, ga.c_2 continuation) {
    super(continuation);
    this.this$0 = watermarkGenerator;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks this as a resume, so runWatermark can reuse this object's saved state
    // instead of starting over.
    this.label |= Integer.MIN_VALUE;
    Object runWatermark = this.this$0.runWatermark(null, null, null, this);
    if (runWatermark == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return runWatermark;
    }
    // Unless the call suspended again, its finished value is wrapped in m_2 before being handed
    // back.
    return new m_2(runWatermark);
  }
}
