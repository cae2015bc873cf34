/*
 * Adapts a Kotlin two-argument function to java.util.function.BiFunction so it can be passed to
 * Java APIs that expect one.
 */
package com.jalderel.ai.util.media.waveform;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

public final class AudioWaveformCombiner implements BiFunction {
  public final int kind;

  public final Function2 function;

  public AudioWaveformCombiner(Function2 function2, int kind) {
    this.kind = kind;
    this.function = function2;
  }

  @Override // java.util.function.BiFunction
  public final Object apply(Object first, Object second) {
    // Every kind, including any above 2, passes both arguments unchanged to the wrapped function
    // and returns its result.
    switch (kind) {
      case 0:
        return function.invoke(first, second);
      case 1:
        return function.invoke(first, second);
      case 2:
        return function.invoke(first, second);
      default:
        return function.invoke(first, second);
    }
  }
}
