/*
 * Supplier over an AgentChatAdapter: action 0 returns its list state, any other action its
 * editable flag, boxed as Object, so callers cast by action.
 */
package com.jalderel.ai.feature.create.fast.agent;

import kotlin.jvm.functions.Function0;

public final class FastAgentStateGetter implements Function0<Object> {
  public final int action;
  public final AgentChatAdapter owner;

  public FastAgentStateGetter(AgentChatAdapter owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public Object invoke() {
    switch (action) {
      case 0: return owner.getListState();
      default: return owner.isEditable();
    }
  }
}
