/*
 * Empty interface with no methods; implementing it only marks a type and adds no behavior.
 */
package com.jalderel.ai.feature.create.fast.agent;

public interface FastAgentPartMarker {}
