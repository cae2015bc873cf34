/*
 * Holds the suspended state of FastAgentViewModel.awaitWithTimeout: the spill fields keep values
 * across a suspension, and label with result track where to resume.
 */
package com.jalderel.ai.feature.create.fast.agent;

public final class AwaitWithTimeoutContinuation extends coroutines.ContinuationCallback {
  final FastAgentViewModel viewModel;
  Object objectSpill0;
  Object objectSpill1;
  long longSpill0;
  int intSpill0;
  int intSpill1;

  Object result;
  int label;

  public AwaitWithTimeoutContinuation(FastAgentViewModel viewModel, coroutines.ContinuationCallback completion) {
    super(completion);
    this.viewModel = viewModel;
  }

  @Override
  public Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the top bit (1 << 31) of label before calling awaitWithTimeout again with null, 0 and
    // this continuation.
    this.label |= 1 << 31;
    return FastAgentViewModel.awaitWithTimeout(viewModel, null, 0, this);
  }
}
