/*
 * Abstract base with no members, extended by NoneState and StoppedState.
 */
package com.jalderel.ai.cache;

public abstract class LoadScope {
}
