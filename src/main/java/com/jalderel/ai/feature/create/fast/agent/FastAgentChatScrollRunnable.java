/*
 * Runnable that scrolls the chat view to the latest message; action 0 checks browsing history
 * again when it runs, so a queued scroll is dropped if the user has scrolled away.
 */
package com.jalderel.ai.feature.create.fast.agent;

public final class FastAgentChatScrollRunnable implements Runnable {
  public final int action;
  public final FastAgentChatView view;

  public FastAgentChatScrollRunnable(FastAgentChatView view, int action) {
    this.action = action;
    this.view = view;
  }

  @Override
  public void run() {
    switch (action) {
      case 0:
        if (!view.indicatorState.getBrowsingHistory()) {
          view.scrollToLatest();
        }
        return;
      // Any other action scrolls without checking browsing history.
      default:
        view.scrollToLatest();
        return;
    }
  }
}
