package com.jalderel.ai.feature.auth.google;

/**
 * Marker interface with no members, so implementers have nothing to provide.
 */
public interface GoogleAuthMarker {}
