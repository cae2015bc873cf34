/*
 * Declares no members, so implementing it adds no methods to a type.
 */
package com.jalderel.ai.feature.create.mvagent;

public interface MvAgentOptions {
}
