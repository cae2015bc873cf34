package font

import android.content.Context
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource, so that later lookups of it come from the resources' font cache. */
object FontLoader {
    fun load(context: Context, fontRes: Int) = ResourcesCompat.getFont(context, fontRes)
}
