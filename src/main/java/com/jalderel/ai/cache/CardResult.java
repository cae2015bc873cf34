/*
 * Abstract base with no members, extended by TimeoutErrorState.
 */
package com.jalderel.ai.cache;

public abstract class CardResult {
}
