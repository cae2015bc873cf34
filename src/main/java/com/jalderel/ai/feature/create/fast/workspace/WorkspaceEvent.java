/*
 * Marker interface with no members, implemented by MuteChanged and PositionChanged.
 */
package com.jalderel.ai.feature.create.fast.workspace;

public interface WorkspaceEvent {}
