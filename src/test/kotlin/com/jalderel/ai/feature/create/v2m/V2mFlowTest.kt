package com.jalderel.ai.feature.create.v2m

import android.os.Looper
import android.view.View
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** V2M as the create tab opens it: params -> choose (trim) video -> final. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class V2mFlowTest {
    @Test
    fun paramsOpenTheVideoTrimWhichConfirmsBackAndSubmitOpensTheFinalScreen() {
        val params = Robolectric.buildActivity(V2mParamsActivity::class.java).setup().get()
        params.findViewById<View>(R.id.v2m_btn_choose_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(V2mChooseVideoActivity::class.java.name, shadowOf(params).nextStartedActivity.component?.className)

        val choose = Robolectric.buildActivity(V2mChooseVideoActivity::class.java).setup().get()
        choose.findViewById<View>(R.id.v2m_btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(choose.isFinishing)

        params.findViewById<View>(R.id.v2m_btn_submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(V2mFinalActivity::class.java.name, shadowOf(params).nextStartedActivity.component?.className)
    }
}
