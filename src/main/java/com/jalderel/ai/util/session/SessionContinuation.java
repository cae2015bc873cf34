package com.jalderel.ai.util.session;

import ca.m_2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SessionContinuation extends ga.c_2 {
  int I$0;
  int I$1;
  int I$2;
  Object L$0;
  Object L$1;
  int label;
  Object result;
  final ProfileSyncer syncer;

  public SessionContinuation(ProfileSyncer profileSyncer, ga.c_2 continuation) {
    super(continuation);
    this.syncer = profileSyncer;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks a resume, so refreshProfile reuses this object's saved state.
    this.label |= Integer.MIN_VALUE;
    Object refreshProfile = this.syncer.refreshProfile(this);
    if (refreshProfile == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return refreshProfile;
    }
    // Unless the call suspended again, its finished value is wrapped in m_2 before being returned.
    return new m_2(refreshProfile);
  }
}
