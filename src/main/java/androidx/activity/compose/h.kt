package androidx.activity.compose

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

abstract class h {
    companion object {
        /**
         * Reads with no provider above them get null from g_2.a.
         */
        @JvmField
        val a: ProvidableCompositionLocal<Any?> = compositionLocalOf(
            defaultFactory = g_2.a
        )
    }
}
