/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput;

public interface EffectInputListener {}
