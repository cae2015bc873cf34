/*
 * Uses AppJobTest's StubServer-backed app start to open DebugTestSettingsActivity and switch the
 * environment radio group from production to staging. It then checks that both ApiEnvStore and a
 * second activity instance read back staging.
 */
package com.jalderel.ai.debugtest

import android.widget.RadioGroup
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import config.apienv.ApiEnv
import config.apienv.ApiEnvStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Job 16: the debug settings switch the API environment that the next start uses. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DebugSettingsJobTest : AppJobTest() {

    @Test
    fun choosingStagingStoresItForTheNextStart() {
        val activity = Robolectric.buildActivity(DebugTestSettingsActivity::class.java).setup().get()
        val envGroup = activity.findViewById<RadioGroup>(R.id.radioEnv)
        assertEquals(R.id.radioEnvProd, envGroup.checkedRadioButtonId)
        // The stored choice that is read back below comes only from this check call; nothing else
        // saves it.
        envGroup.check(R.id.radioEnvStaging)

        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
        assertEquals(ApiEnv.STAGING, ApiEnvStore(activity).getSelected())
        val again = Robolectric.buildActivity(DebugTestSettingsActivity::class.java).setup().get()
        assertEquals(R.id.radioEnvStaging, again.findViewById<RadioGroup>(R.id.radioEnv).checkedRadioButtonId)
    }
}
