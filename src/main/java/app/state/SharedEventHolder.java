/*
 * Event stream: eventFlow has no replay and buffers up to 64 pending events, suspending emitters
 * when full; readOnlyFlow exposes it without emit.
 */
package app.state;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SharedEventHolder {

    public final MutableSharedFlow<Object> eventFlow = SharedFlowKt.MutableSharedFlow(0, 64, BufferOverflow.SUSPEND);

    public final SharedFlow<Object> readOnlyFlow = FlowKt.asSharedFlow(eventFlow);
}
