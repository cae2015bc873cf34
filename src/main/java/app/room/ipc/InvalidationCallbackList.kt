/*
 * When a client's remote process dies, its entry is removed from the Room invalidation service's
 * callbackMap, using the registration cookie cast to Int as the key.
 */
package app.room.ipc

import android.os.RemoteCallbackList
import androidx.room.MultiInstanceInvalidationService

class InvalidationCallbackList(val service: MultiInstanceInvalidationService) : RemoteCallbackList<IMultiInstanceInvalidationCallback>() {
    override fun onCallbackDied(callback: IMultiInstanceInvalidationCallback, cookie: Any) {
        service.callbackMap.remove(cookie as Int)
    }
}
