/*
 * Abstract base with no members, extended by LoadStatus.
 */
package com.jalderel.ai.sync.internal;

public abstract class LoadResult {
}
