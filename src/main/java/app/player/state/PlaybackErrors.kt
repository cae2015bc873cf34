package app.player.state

import app.player.error.TextViewUtils

/**
 * The known preview failure kinds; each prints as its name.
 */
object PlaybackErrors {
    @JvmField val NETWORK_ERROR: TextViewUtils = Named("NetworkError")
    @JvmField val SOURCE_ERROR: TextViewUtils = Named("SourceError")
    @JvmField val DECODER_ERROR: TextViewUtils = Named("DecoderError")

    private class Named(private val name: String) : TextViewUtils() {
        override fun toString(): String = name
    }
}
