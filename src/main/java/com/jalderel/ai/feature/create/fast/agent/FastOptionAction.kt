/*
 * Handles a tap on an option. Kind 0 routes a review action to approve, request changes or another
 * approval. Kind 1 marks a chosen model on a card and stores it for a retry. The two public
 * constructors fill the shared slots differently: for kind 0, target holds the message id string
 * and option holds the view, while for kind 1, target holds the card and action holds the message
 * id.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.adapter.payment.LambdaDispatcher
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastModelOption
import app.shared.SharedHelpers

class FastOptionAction private constructor(
  val kind: Int,
  val target: Any?,
  val option: Any?,
  val action: String,
  val part: FastMessagePart,
) : () -> Unit {
  constructor(card: MessageCardLayout, option: FastModelOption, messageId: String, selection: FastMessagePart.ModelSelection) :
    this(1, card, option, messageId, selection)

  constructor(action: String, view: FastAgentActivityView, messageId: String, review: FastMessagePart.Review) :
    this(0, messageId, view, action, review)

  override fun invoke() {
    if (kind == 0) {
      val view = option as FastAgentActivityView
      val threadId = target as String
      val review = part as FastMessagePart.Review
      val approve = PartActionCallback(view, threadId, review, 0)
      val requestChanges = PartActionCallback(view, threadId, review, 1)
      val selectedApproval = LambdaDispatcher(view, threadId, review, 1)
      // "request_changes" is matched after trimming and ignoring case. Other actions go through
      // SharedHelpers.normalizeAction, and a null result does nothing. "approve" approves, and any
      // other value goes to the selected-approval dispatcher.
      if (action.trim().equals("request_changes", ignoreCase = true)) requestChanges()
      else SharedHelpers.normalizeAction(action)?.let { a -> if (a == "approve") approve() else selectedApproval(a) }
    } else {
      val card = target as MessageCardLayout
      val selectedId = (option as FastModelOption).id
      val modelPart = part as FastMessagePart.ModelSelection
      card.modelId = selectedId
      // Each option view is updated so that only the one whose key equals the selected id shows as
      // selected.
      card.viewsByKey.forEach { (key, view) -> (view as AgentModelItemView).updateSelection(key == selectedId) }
      val chat = (card.actions as FastAgentPresenterImpl).chatView
      // The choice is stored only for parts that can be retried, under the key that kind 3 of
      // FastAgentDispatchTask reads first.
      if (chat.canRetryPart(action, modelPart.id)) chat.resourceMap[FastAgentChatView.resourceKey(action, modelPart.id)] = selectedId
    }
  }
}
