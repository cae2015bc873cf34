package duration

import com.jalderel.ai.feature.create.fast.final_.DurationReader
import java.io.File

/** Reads a downloaded clip's duration in seconds; [retries] more reads are tried after one that gives none. */
class PreviewDurationResolver(private val retries: Int) {
    fun resolve(file: File): Double? {
        repeat(retries + 1) { DurationReader(file).read()?.let { return it } }
        return null
    }
}
