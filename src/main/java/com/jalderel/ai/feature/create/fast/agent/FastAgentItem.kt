package com.jalderel.ai.feature.create.fast.agent

interface FastAgentItem {

  /**
   * The only member implementers must provide is this identifier.
   */
  val id: String
}

/** Other name of a chat list item. */
typealias FastMessageItem = FastAgentItem
