/*
 * Declares a member-less interface that types can implement as a marker.
 */
package com.jalderel.ai.feature.create.mv.generation;

public interface MvGenerationMarker {}
