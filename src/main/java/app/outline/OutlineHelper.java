/*
 * Static helper that sets an Outline's shape from a Path by calling Outline.setPath.
 */
package app.outline;

import android.graphics.Outline;
import android.graphics.Path;

import androidx.annotation.NonNull;

public abstract class OutlineHelper
{
    public static void setOutlinePath(@NonNull Outline outline, @NonNull Path path)
    {
        outline.setPath(path);
    }
}
