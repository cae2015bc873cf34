/*
 * Checks which editor URLs count as trusted: only a bare https origin of an allowed host passes.
 */
package com.jalderel.ai.feature.create.fast.editor

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastEditorSupportTest {
    @Test
    fun onlyTheBareHttpsOriginOfAnAllowedHostIsTrusted() {
        // The final preview launches the editor at this base URL.
        assertTrue(FastEditorSupport.isTrustedEditorUrl("https://app.example/"))
        // Each rejected case changes one part of the trusted URL: the scheme, the port, the path
        // and query, the user info, and last the host.
        assertFalse(FastEditorSupport.isTrustedEditorUrl("http://app.example/"))
        assertFalse(FastEditorSupport.isTrustedEditorUrl("https://app.example:8443/"))
        assertFalse(FastEditorSupport.isTrustedEditorUrl("https://app.example/edit?x=1"))
        assertFalse(FastEditorSupport.isTrustedEditorUrl("https://user@app.example/"))
        assertFalse(FastEditorSupport.isTrustedEditorUrl("https://evil.example/"))
    }
}
