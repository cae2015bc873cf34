/*
 * Zero-argument callback whose action number picks its behavior on the chat view: 0 re-posts the
 * view's scroll runnable on the message list's next animation frame, 1 scrolls to the latest
 * message at once, and any other value runs the view's optional action-click callback. Cases 0 and
 * 1 do nothing while the indicator state reports browsing history.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FastAgentChatActions implements Function0<Unit> {
  public final int action;
  public final FastAgentChatView view;

  public FastAgentChatActions(FastAgentChatView view, int action) {
    this.action = action;
    this.view = view;
  }

  @Override
  public Unit invoke() {
    switch (action) {
      case 0:
        {
          // Repost the scroll on the next animation frame unless the user has scrolled away.
          FastConversationActivityIndicatorState scrollState = view.indicatorState;
          FastAgentChatScrollRunnable scrollRunnable = view.scrollRunnable;
          View messageList = view.messageList;
          if (!scrollState.getBrowsingHistory()) {
            // Removing first keeps at most one pending post of this runnable, so several calls in
            // one frame give one scroll.
            messageList.removeCallbacks(scrollRunnable);
            messageList.postOnAnimation(scrollRunnable);
          }
          return Unit.INSTANCE;
        }
      case 1:
        if (!view.indicatorState.getBrowsingHistory()) {
          view.scrollToLatest();
        }
        return Unit.INSTANCE;
      default:
        {
          // onActionClick may be unset; a null callback makes this case do nothing.
          Function0 callback = view.onActionClick;
          if (callback != null) {
            callback.invoke();
          }
          return Unit.INSTANCE;
        }
    }
  }
}
