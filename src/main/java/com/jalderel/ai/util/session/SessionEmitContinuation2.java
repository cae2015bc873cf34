package com.jalderel.ai.util.session;

import kotlin.coroutines.Continuation;

public final class SessionEmitContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  int I$0;
  Object L$0;
  Object L$1;
  Object L$2;
  Object L$3;
  int label;
  Object result;
  final CreditsFlowMapper this$0;

  public SessionEmitContinuation2(CreditsFlowMapper creditsFlowMapper, Continuation continuation) {
    super(continuation);
    this.this$0 = creditsFlowMapper;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks a resume, so emit reuses this object's saved state.
    this.label |= Integer.MIN_VALUE;
    return this.this$0.emit(null, this);
  }
}
