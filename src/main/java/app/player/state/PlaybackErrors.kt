package app.player.state

import app.player.error.PreviewError

/**
 * The known preview failure kinds; each prints as its name.
 */
object PlaybackErrors {
    @JvmField val NETWORK_ERROR: PreviewError = Named("NetworkError")
    @JvmField val SOURCE_ERROR: PreviewError = Named("SourceError")
    @JvmField val DECODER_ERROR: PreviewError = Named("DecoderError")

    private class Named(private val name: String) : PreviewError() {
        override fun toString(): String = name
    }
}
