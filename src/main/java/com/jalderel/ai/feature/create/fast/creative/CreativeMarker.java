/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.jalderel.ai.feature.create.fast.creative;

public interface CreativeMarker {}
