package com.jalderel.ai.feature.create.fast.agent;

/**
 * Only keeps the chat view passed in; it adds no behavior of its own.
 */
public final class FastAgentPresenterImpl implements FastAgentPresenter {
    public final FastAgentChatView chatView;

    public FastAgentPresenterImpl(FastAgentChatView fastAgentChatView) {
        this.chatView = fastAgentChatView;
    }
}
