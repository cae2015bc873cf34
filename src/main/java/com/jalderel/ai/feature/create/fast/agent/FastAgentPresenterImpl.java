package com.jalderel.ai.feature.create.fast.agent;

import com.jalderel.ai.spec.fast.agent.FastMessagePart;
import kotlin.jvm.functions.Function0;

/**
 * Keeps the chat view passed in; the rows reach it through this object.
 */
public final class FastAgentPresenterImpl implements FastAgentPresenter {
    public final FastAgentChatView chatView;

    public FastAgentPresenterImpl(FastAgentChatView fastAgentChatView) {
        this.chatView = fastAgentChatView;
    }

    @Override
    public void openStoryboard(String messageId, FastMessagePart part) {
        Function0<kotlin.Unit> callback = chatView.getOnStoryboardRequested();
        if (callback != null) {
            callback.invoke();
        }
    }
}
