package com.jalderel.ai.util.media.waveform;

import com.jalderel.ai.spec.fast.waveform.AudioWaveformException;

import kotlin.coroutines.Continuation;

public final class WaveformGenerateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  int I$0;
  Object L$0;
  Object L$1;
  Object L$2;
  Object L$3;
  int label;
  Object result;
  final CachedWaveformService this$0;

  public WaveformGenerateContinuation(CachedWaveformService cachedWaveformService, Continuation continuation) {
    super(continuation);
    this.this$0 = cachedWaveformService;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks a resume, so generate reuses this object's saved state.
    this.label |= Integer.MIN_VALUE;
    // Whatever generate returns, whether the suspended marker or a final value, goes back
    // unchanged.
    return this.this$0.generate(null, this);
  }
}
