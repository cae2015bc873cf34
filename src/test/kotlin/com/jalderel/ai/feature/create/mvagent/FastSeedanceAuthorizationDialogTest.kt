package com.jalderel.ai.feature.create.mvagent

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FastSeedanceAuthorizationDialogTest {

    @Test
    fun continueNeedsBothBoxesAndHandsOnConfirmedOnce() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        val results = mutableListOf<Boolean>()
        activity.supportFragmentManager.setFragmentResultListener("fast_seedance_authorization_result", activity) { _, bundle ->
            results += bundle.getBoolean("confirmed")
        }
        FastSeedanceAuthorizationDialogFragment().show(activity.supportFragmentManager, "fast_seedance_authorization")
        shadowOf(Looper.getMainLooper()).idle()
        val root = (activity.supportFragmentManager.findFragmentByTag("fast_seedance_authorization")
            as FastSeedanceAuthorizationDialogFragment).requireView()
        val continueButton = root.findViewById<TextView>(R.id.btn_continue)

        root.findViewById<CheckBox>(R.id.check_ownership).isChecked = true
        assertFalse(continueButton.isEnabled)
        root.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        assertTrue(continueButton.isEnabled)

        continueButton.performClick()
        // A later cancel must not follow the agreement with a refusal.
        root.findViewById<TextView>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), results)
    }
}
