/*
 * Predicate that keeps only FastMessagePart.Activity parts; INSTANCE is a shared stateless object,
 * and a null part returns false because instanceof fails on null.
 */
package com.jalderel.ai.feature.create.fast.agent;

import com.jalderel.ai.spec.fast.agent.FastMessagePart;

import kotlin.jvm.functions.Function1;

public final class FastActivityPartFilter implements Function1<Object, Boolean> {
  public static final FastActivityPartFilter INSTANCE = new FastActivityPartFilter();

  @Override
  public Boolean invoke(Object part) {
    return part instanceof FastMessagePart.Activity;
  }
}
