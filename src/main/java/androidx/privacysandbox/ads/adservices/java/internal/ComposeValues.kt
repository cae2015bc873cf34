package androidx.privacysandbox.ads.adservices.java.internal

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Compose calls that take or give inline value classes, whose JVM names Java code in [CallSequences] can't
 * spell.
 */
object ComposeValues {
    @JvmStatic fun measure(measurable: Measurable, constraints: Long): Placeable = measurable.measure(Constraints(constraints))

    @JvmStatic fun boxDp(value: Float): Any = Dp(value)

    @JvmStatic fun skippableUpdater(composer: Composer): Any = SkippableUpdater<Any?>(composer)
}
