/*
 * Forwards an event to the repository as AttachmentChanged for kind 0, or as AttachmentsConsumed
 * with a set of strings for any other kind.
 */
package com.jalderel.ai.feature.create.fast.agent

class FastStateListener(val owner: AgentRepository, val kind: Int) : Function1<Any?, Unit> {
  override fun invoke(event: Any?) {
    when (kind) {
      0 -> owner.dispatch(AttachmentChanged(event as FastChatAttachmentState))
      else -> owner.dispatch(AttachmentsConsumed(event as Set<String>))
    }
  }
}
