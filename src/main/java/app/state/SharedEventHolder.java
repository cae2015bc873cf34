package app.state;

import kotlinx.coroutines.flow.c1_2;
import kotlinx.coroutines.flow.i1_2;
import kotlinx.coroutines.flow.m_2;

public final class SharedEventHolder {

    public final i1_2 eventFlow = m_2.b(64, 5);

    /**
     * This wraps the same eventFlow, so its readers see whatever is emitted there.
     */
    public final c1_2 readOnlyFlow = new c1_2(eventFlow);
}
