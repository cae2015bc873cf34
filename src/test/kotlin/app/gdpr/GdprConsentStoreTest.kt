/*
 * Checks that GdprConsentStore takes its first consentFlow value from the "jalderel_gdpr"
 * preferences, with each absent key read as false.
 */
package app.gdpr

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GdprConsentStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun missingAnswersCountAsNoConsentAndStoredOnesAreRead() {
        assertEquals(ConsentState(crashlyticsAllowed = false, marketingAllowed = false), GdprConsentStore(context).consentFlow.value)

        // Only the crashlytics key is stored, so a new store must pick it up while marketing stays
        // false.
        context.getSharedPreferences("jalderel_gdpr", Context.MODE_PRIVATE).edit()
            .putBoolean("gdpr_crashlytics", true).commit()
        assertEquals(ConsentState(crashlyticsAllowed = true, marketingAllowed = false), GdprConsentStore(context).consentFlow.value)
    }
}
