/*
 * Tests how MusicPlatformOption turns its icon string into a URL and its code into a query value.
 */
package app.music

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MusicPlatformOptionTest {
    private fun option(code: String = "SUNO", icon: String?) = MusicPlatformOption(code, "Suno", icon, fallbackIconRes = 0)

    @Test
    fun iconUrlAcceptsPlainOrQuotedHttpUrlsOnly() {
        assertEquals("https://cdn.test/suno.svg", option(icon = " https://cdn.test/suno.svg ").iconUrl())
        // A JSON-quoted value loses its quotes and escapes.
        assertEquals("https://cdn.test/a/b.svg", option(icon = "\"https:\\/\\/cdn.test\\/a\\/b.svg\"").iconUrl())
        // A non-http scheme, a URL with no host, a lone quote and null all give null.
        assertNull(option(icon = "ftp://cdn.test/suno.svg").iconUrl())
        assertNull(option(icon = "https:///no-host.svg").iconUrl())
        assertNull(option(icon = "\"").iconUrl())
        assertNull(option(icon = null).iconUrl())
    }

    @Test
    fun allQueriesWithAnEmptyCode() {
        // The ALL option queries with an empty code; any other code is passed as it stands.
        assertEquals("", option(code = "ALL", icon = null).queryCode())
        assertEquals("SUNO", option(icon = null).queryCode())
    }
}
