package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Base of the hand-written continuation classes: the coroutine machinery resumes it with the
 * result, and its invokeSuspend re-enters the suspending call it belongs to.
 */
public abstract class ContinuationCallback extends ContinuationImpl {
    public ContinuationCallback(Continuation completion) {
        super(completion);
    }
}
