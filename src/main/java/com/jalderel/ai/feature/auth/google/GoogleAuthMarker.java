package com.jalderel.ai.feature.auth.google;

/**
 * Marker interface with no members, so implementers have nothing to provide.
 */
public interface GoogleAuthMarker {
    /** Returned when sign-in is skipped because no web client id is configured. */
    GoogleAuthMarker Cancelled = GoogleSignInUnavailable.INSTANCE;
}
