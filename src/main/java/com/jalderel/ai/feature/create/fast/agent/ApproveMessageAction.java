/*
 * Sends the fixed reply "approve" through the chat view's text-send callback. invoke checks, in
 * order, that this is the last part, that the message id and part are present, and that
 * MessageApprover reports the part as still awaiting action. If any check fails, or the chat view
 * has no send callback, the call does nothing and just returns Unit.
 */
package com.jalderel.ai.feature.create.fast.agent;

import com.jalderel.ai.spec.fast.agent.FastMessagePart;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ApproveMessageAction implements Function0 {
    public final boolean isLastPart;
    public final String messageId;
    public final FastMessagePart part;
    public final FastAgentChatView chatView;

    public ApproveMessageAction(boolean isLastPart, String messageId, FastMessagePart part, FastAgentChatView chatView) {
        this.isLastPart = isLastPart;
        this.messageId = messageId;
        this.part = part;
        this.chatView = chatView;
    }

    @Override
    public final Object invoke() {
        int stable = FastAgentChatView.$stable;
        String str;
        FastMessagePart fastMessagePart;
        if (this.isLastPart && (str = this.messageId) != null && (fastMessagePart = this.part) != null && MessageApprover.isPartAwaitingAction(this.chatView.state, str, fastMessagePart)) {
            Function1 function1 = this.chatView.getOnSendText();
            if (function1 != null) {
                function1.invoke("approve");
            }
        }
        return Unit.INSTANCE;
    }
}
