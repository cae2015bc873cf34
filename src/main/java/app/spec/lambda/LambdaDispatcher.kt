/*
 * Implements a one-argument function whose behaviour is fixed at construction by discriminator.
 * Cases 0 to 3 render a byte or text as a string, 4 to 6 configure a JSON builder and return Unit,
 * 7 tests for null, and any other value only casts to String. A receiver of the wrong type throws
 * ClassCastException at the cast.
 */
package app.spec.lambda

import com.jalderel.ai.spec.analytics.AppAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.waveform.AudioWaveformFingerprint
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * Single function class whose behaviour is selected by [discriminator].
 */
class LambdaDispatcher(val discriminator: Int) : (Any?) -> Any? {

    override fun invoke(receiver: Any?): Any? = when (discriminator) {
        // Formatting a Byte with %02x treats it as unsigned, so 10 gives "0a" and -1 gives "ff".
        0 -> "%02x".format(receiver as Byte)
        1 -> (receiver as CharSequence).toString()
        2 -> "%02x".format(receiver as Byte)
        // Masking with 0xff keeps negative bytes to two hex digits, so -1 gives "ff" rather than
        // "-1".
        3 -> (receiver as Byte).toInt().and(0xff).toString(16).padStart(2, '0')
        4 -> {
            val builder = receiver as JsonObjectBuilder
            builder.put("objectFit", "cover")
            builder.put("volume", 0)
            Unit
        }
        5 -> {
            val builder = receiver as JsonObjectBuilder
            builder.put("volume", 1)
            Unit
        }
        6 -> {
            val builder = receiver as JsonBuilder
            builder.ignoreUnknownKeys = true
            Unit
        }
        // This case returns a Boolean instead of a string or Unit.
        7 -> receiver == null
        else -> {
            // Only requires the argument to be a String.
            receiver as String
            Unit
        }
    }
}
