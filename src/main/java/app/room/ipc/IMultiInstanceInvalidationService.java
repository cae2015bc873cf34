/*
 * Binder interface; DESCRIPTOR is assembled at class load by replacing every '$' in the literal
 * with '.'.
 */
package app.room.ipc;

import android.os.IInterface;

public interface IMultiInstanceInvalidationService extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
