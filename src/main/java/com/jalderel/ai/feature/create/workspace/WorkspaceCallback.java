/*
 * An empty marker interface that declares no methods.
 */
package com.jalderel.ai.feature.create.workspace;

public interface WorkspaceCallback {}
