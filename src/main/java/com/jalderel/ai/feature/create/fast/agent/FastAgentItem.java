package com.jalderel.ai.feature.create.fast.agent;

public interface FastAgentItem {

  /**
   * The only member implementers must provide is this identifier.
   */
  String getId();
}
