package outcome

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Resumes [continuation] with the platform call's result, or with its error. */
class MeasurementCallback<R, T>(private val continuation: Continuation<T>) : OutcomeReceiver<R, Exception> {
    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: R) = continuation.resume(result as T)

    override fun onError(error: Exception) = continuation.resumeWithException(error)
}
