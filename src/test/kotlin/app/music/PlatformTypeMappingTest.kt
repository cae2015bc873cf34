package app.music

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlatformTypeMappingTest {
    @Test
    fun popoverSelectionMapsBackToItsPlatformType() {
        // Every type survives the round trip; ALL travels as the code "ALL".
        for (type in PlatformType.values()) assertEquals(type, type.toSelection().toPlatformType())
        assertEquals("ALL", PlatformType.ALL.toSelection().code)
        // Codes match ignoring case, and an unknown code has no type.
        assertEquals(PlatformType.SPOTIFY, MusicPlatformOption("Spotify", "Spotify", fallbackIconRes = 0).toPlatformType())
        assertNull(MusicPlatformOption("suno", "Suno", fallbackIconRes = 0).toPlatformType())
    }
}
