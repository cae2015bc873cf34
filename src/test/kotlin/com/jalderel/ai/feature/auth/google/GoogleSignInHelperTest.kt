/*
 * Calls GoogleSignInHelper.signIn with different client ids and checks which result object comes
 * back. An unset or blank id is answered before any sign-in is attempted. A well-formed id on a
 * device with no credential service ends in a failure result.
 */
package com.jalderel.ai.feature.auth.google

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowServiceManager
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleSignInHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun placeholderClientIdSkipsSignIn() = runBlocking {
        assertSame(GoogleAuthMarker.Cancelled, GoogleSignInHelper("YOUR_GOOGLE_OAUTH_WEB_CLIENT_ID").signIn(context))
        assertSame(GoogleSignInUnavailable, GoogleSignInHelper(" ").signIn(context))
    }

    @Test
    fun noAccountProviderGivesFailure() = runBlocking {
        // No credential service and no Play services provider: the device has no account provider.
        ShadowServiceManager.setServiceAvailability(android.content.Context.CREDENTIAL_SERVICE, false)
        // The timeout makes the test fail if sign-in hangs instead of blocking the run.
        val result = withTimeout(20_000) { GoogleSignInHelper("1234-web.apps.example").signIn(context) }
        // The result's text serves as the assertion message, so the failure shows what came back.
        assertTrue(result.toString(), result is GoogleSignInFailure)
    }
}
