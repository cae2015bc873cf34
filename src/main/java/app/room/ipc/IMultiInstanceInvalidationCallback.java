/*
 * Binder interface whose DESCRIPTOR string is built when the class loads, by turning each '$' into
 * '.'.
 */
package app.room.ipc;

import android.os.IInterface;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');
}
