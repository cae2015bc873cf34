package generation

import app.di.MetadataDecoder

/**
 * A generation failure as SharedHelpers.classifyError reads it from a throwable: the server codes
 * AI_005 and AI_006 are single instances compared by reference; any other failure is a new plain one.
 */
open class GenerationError : MetadataDecoder() {
    companion object {
        @JvmField val AI_005 = GenerationError()
        @JvmField val AI_006 = GenerationError()
    }
}
