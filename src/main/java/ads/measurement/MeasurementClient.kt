/*
 * Turns the platform MeasurementManager's callback-based calls into suspend functions. Each method
 * suspends the coroutine and passes the manager a direct executor plus a MeasurementCallback built
 * around the continuation, then returns once that callback resumes it. The manager is looked up
 * once per client and shared by every call.
 */
package ads.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.suspendCancellableCoroutine
import outcome.MeasurementCallback

class MeasurementClient(context: Context) {
    val manager: MeasurementManager = context.getSystemService(MeasurementManager::class.java)

    /**
     * Runnable::run as the executor runs the callback on whichever thread the manager delivers it,
     * with no thread hop.
     */
    suspend fun getApiStatus(): Int = suspendCancellableCoroutine { cont ->
        manager.getMeasurementApiStatus(
            Runnable::run,
            MeasurementCallback(cont),
        )
    }

    /**
     * inputEvent may be null; it is handed to the manager unchanged.
     */
    suspend fun registerSource(
        attributionSource: Uri,
        inputEvent: InputEvent?,
    ): Unit = suspendCancellableCoroutine { cont ->
        manager.registerSource(
            attributionSource,
            inputEvent,
            Runnable::run,
            MeasurementCallback(cont),
        )
    }

    suspend fun registerTrigger(attributionSourceUri: Uri): Unit = suspendCancellableCoroutine { cont ->
        manager.registerTrigger(
            attributionSourceUri,
            Runnable::run,
            MeasurementCallback(cont),
        )
    }

    /** Always fails. */
    suspend fun registerWebSource(request: WebSourceParams): Unit =
        suspendCancellableCoroutine {
            throw NullPointerException()
        }

    /** Always fails. */
    suspend fun registerWebTrigger(request: WebTriggerParams): Unit =
        suspendCancellableCoroutine {
            throw NullPointerException()
        }

    /** Always fails. */
    suspend fun registerSourceRequest(request: SourceRegistrationRequest): Unit =
        suspendCancellableCoroutine {
            throw NullPointerException()
        }
}
