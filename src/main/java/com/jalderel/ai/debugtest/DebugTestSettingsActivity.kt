/*
 * Builds a debug settings screen: the API environment choice goes through ApiEnvStore, and replay
 * and wire-log options go through DebugTestSettingsStore. onCreate looks up every required view by
 * ID, failing fast on any missing one, and hands the views to the binding. The environment group
 * is wired on every build, but replay and wire-log controls are wired only when the app is
 * debuggable. Each DebugTestSettingsStore write loads the stored settings, copies in the changed
 * fields and saves the whole object, so untouched fields keep their values.
 */
package com.jalderel.ai.debugtest

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import config.apienv.ApiEnv
import config.apienv.ApiEnvStore
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import databinding.ActivityDebugTestSettingsBinding
import watermark.logging.WireLogRepository

class DebugTestSettingsActivity : AdaptiveBaseActivity() {

    /**
     * Assigned in onCreate. The save methods and resetWireLogText read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDebugTestSettingsBinding

    val store by lazy { DebugTestSettingsStore(this) }
    /**
     * Kept as a Lazy rather than delegated, so callers reach the store through value, which
     * creates it on first access.
     */
    val envSource = lazy { ApiEnvStore(this) }
    /**
     * SYNCHRONIZED makes concurrent first accesses build a single repository. wireLog below
     * delegates to this same Lazy, so both names share one instance; within this class it is first
     * created when the export or clear button is clicked.
     */
    val wireLogRepository = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WireLogRepository(this) }
    private val wireLog by wireLogRepository

    fun saveMvSseReplay(enabled: Boolean) {
        // Speed comes from the current radio selection rather than from storage. Any ID other than
        // the 5x or 10x buttons, including -1 when nothing is checked, maps to 1.
        val currentSpeed = when (binding.radioSpeed.checkedRadioButtonId) {
            R.id.radioSpeed5x -> 5
            R.id.radioSpeed10x -> 10
            else -> 1
        }
        // Example: enabling with 10x checked stores enabled = true and speed = 10, while every
        // other field keeps its loaded value.
        store.saveSettings(
            store.loadSettings().copy(
                mvAgentSseReplayEnabled = enabled,
                mvAgentSseReplaySpeed = currentSpeed,
            ),
        )
    }

    /**
     * Same merge as saveMvSseReplay, applied to the onbeat enabled flag and speed.
     */
    fun saveOnbeatSseReplay(enabled: Boolean) {
        val currentSpeed = when (binding.radioOnbeatSpeed.checkedRadioButtonId) {
            R.id.radioOnbeatSpeed5x -> 5
            R.id.radioOnbeatSpeed10x -> 10
            else -> 1
        }
        store.saveSettings(
            store.loadSettings().copy(
                onbeatSseReplayEnabled = enabled,
                onbeatSseReplaySpeed = currentSpeed,
            ),
        )
    }

    fun resetWireLogText() {
        binding.textWireLogCurrent.text = getString(R.string.debug_test_wire_log_current_none)
    }

    /** Puts the environment choice back on the stored one, as when a switch is cancelled. */
    fun resetEnvSelection() {
        binding.radioEnv.check(if (envSource.value.getSelected() == ApiEnv.STAGING) R.id.radioEnvStaging else R.id.radioEnvProd)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_debug_test_settings, null, false)

        // Fails with the first required view that the layout lacks.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val buttonWireLogClear = ViewBindings.findChildViewById<Button>(view, R.id.buttonWireLogClear)
            ?: missingView(R.id.buttonWireLogClear)
        val buttonWireLogExport = ViewBindings.findChildViewById<Button>(view, R.id.buttonWireLogExport)
            ?: missingView(R.id.buttonWireLogExport)
        val debugOnlySection = ViewBindings.findChildViewById<LinearLayout>(view, R.id.debugOnlySection)
            ?: missingView(R.id.debugOnlySection)
        val onbeatSpeedSection = ViewBindings.findChildViewById<LinearLayout>(view, R.id.onbeatSpeedSection)
            ?: missingView(R.id.onbeatSpeedSection)
        val radioEnv = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radioEnv)
            ?: missingView(R.id.radioEnv)
        // The individual radio buttons are looked up only to confirm they exist. The binding keeps
        // just their groups, and missingView throws on the first absent button.
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioEnvProd)
            ?: missingView(R.id.radioEnvProd)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioEnvStaging)
            ?: missingView(R.id.radioEnvStaging)
        val radioOnbeatSpeed = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radioOnbeatSpeed)
            ?: missingView(R.id.radioOnbeatSpeed)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioOnbeatSpeed10x)
            ?: missingView(R.id.radioOnbeatSpeed10x)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioOnbeatSpeed1x)
            ?: missingView(R.id.radioOnbeatSpeed1x)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioOnbeatSpeed5x)
            ?: missingView(R.id.radioOnbeatSpeed5x)
        val radioSpeed = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radioSpeed)
            ?: missingView(R.id.radioSpeed)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSpeed10x)
            ?: missingView(R.id.radioSpeed10x)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSpeed1x)
            ?: missingView(R.id.radioSpeed1x)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSpeed5x)
            ?: missingView(R.id.radioSpeed5x)
        val speedSection = ViewBindings.findChildViewById<LinearLayout>(view, R.id.speedSection)
            ?: missingView(R.id.speedSection)
        val switchMvSseReplay = ViewBindings.findChildViewById<SwitchCompat>(view, R.id.switchMvSseReplay)
            ?: missingView(R.id.switchMvSseReplay)
        val switchOnbeatSseReplay = ViewBindings.findChildViewById<SwitchCompat>(view, R.id.switchOnbeatSseReplay)
            ?: missingView(R.id.switchOnbeatSseReplay)
        val switchWireLog = ViewBindings.findChildViewById<SwitchCompat>(view, R.id.switchWireLog)
            ?: missingView(R.id.switchWireLog)
        val textWireLogCurrent = ViewBindings.findChildViewById<TextView>(view, R.id.textWireLogCurrent)
            ?: missingView(R.id.textWireLogCurrent)
        val topBar = ViewBindings.findChildViewById<AppTopBar>(view, R.id.topBar)
            ?: missingView(R.id.topBar)

        // The layout root must be a LinearLayout; any other root type makes this cast throw
        // ClassCastException.
        val root = view as LinearLayout
        binding = ActivityDebugTestSettingsBinding(
            root,
            buttonWireLogClear,
            buttonWireLogExport,
            debugOnlySection,
            onbeatSpeedSection,
            radioEnv,
            radioOnbeatSpeed,
            radioSpeed,
            speedSection,
            switchMvSseReplay,
            switchOnbeatSseReplay,
            switchWireLog,
            textWireLogCurrent,
            topBar,
        )
        setContentView(root)

        binding.topBar.setOnBackClick { onBackPressedDispatcher.onBackPressed() }

        // The stored environment is checked before the listener is attached, so this initial check
        // does not write back to the store. Any value other than STAGING shows as production.
        val current = envSource.value.getSelected()
        binding.radioEnv.check(
            when (current) {
                ApiEnv.STAGING -> R.id.radioEnvStaging
                else -> R.id.radioEnvProd
            },
        )
        // Only the two environment button IDs write; any other ID, such as -1 from clearCheck, is
        // ignored.
        binding.radioEnv.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.radioEnvProd -> envSource.value.setSelected(ApiEnv.PROD)
                R.id.radioEnvStaging -> envSource.value.setSelected(ApiEnv.STAGING)
            }
        }

        // FLAG_DEBUGGABLE is a bit in the flags mask. A non-debuggable build hides the section and
        // returns here, leaving the replay and wire-log controls unwired and their stored values
        // untouched.
        val isDebugBuild = 0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        binding.debugOnlySection.isVisible = isDebugBuild
        if (!isDebugBuild) return

        val initial = store.loadSettings()

        // MV SSE replay settings, only set up on debuggable builds.
        binding.switchMvSseReplay.isChecked = initial.mvAgentSseReplayEnabled
        // Stored speeds of 5 and 10 select their buttons; any other value, such as 0 or 3, shows
        // as 1x.
        binding.radioSpeed.check(
            when (initial.mvAgentSseReplaySpeed) {
                5 -> R.id.radioSpeed5x
                10 -> R.id.radioSpeed10x
                else -> R.id.radioSpeed1x
            },
        )
        binding.speedSection.isVisible = initial.mvAgentSseReplayEnabled
        // Listeners are set after the initial values, so restoring the switch and group above
        // triggers no save.
        binding.switchMvSseReplay.setOnCheckedChangeListener { _, checked ->
            saveMvSseReplay(checked)
        }
        binding.radioSpeed.setOnCheckedChangeListener { _, id ->
            val newSpeed = when (id) {
                R.id.radioSpeed5x -> 5
                R.id.radioSpeed10x -> 10
                else -> 1
            }
            // Only the speed field changes and the enabled flag stays as stored. For example,
            // tapping 5x while replay is disabled stores speed 5 with replay still off.
            store.saveSettings(store.loadSettings().copy(mvAgentSseReplaySpeed = newSpeed))
        }

        // Onbeat SSE replay settings.
        binding.switchOnbeatSseReplay.isChecked = initial.onbeatSseReplayEnabled
        binding.radioOnbeatSpeed.check(
            when (initial.onbeatSseReplaySpeed) {
                5 -> R.id.radioOnbeatSpeed5x
                10 -> R.id.radioOnbeatSpeed10x
                else -> R.id.radioOnbeatSpeed1x
            },
        )
        binding.onbeatSpeedSection.isVisible = initial.onbeatSseReplayEnabled
        binding.switchOnbeatSseReplay.setOnCheckedChangeListener { _, checked ->
            saveOnbeatSseReplay(checked)
        }
        // Mirrors the MV speed listener for the onbeat speed field.
        binding.radioOnbeatSpeed.setOnCheckedChangeListener { _, id ->
            val newSpeed = when (id) {
                R.id.radioOnbeatSpeed5x -> 5
                R.id.radioOnbeatSpeed10x -> 10
                else -> 1
            }
            store.saveSettings(store.loadSettings().copy(onbeatSseReplaySpeed = newSpeed))
        }

        binding.switchWireLog.isChecked = initial.wireLogEnabled
        resetWireLogText()
        binding.switchWireLog.setOnCheckedChangeListener { _, checked ->
            store.saveSettings(store.loadSettings().copy(wireLogEnabled = checked))
            // The status text shows the none message when logging is on and the paused message
            // when it is off.
            if (checked) {
                resetWireLogText()
            } else {
                binding.textWireLogCurrent.text = getString(R.string.debug_test_wire_log_paused_off)
            }
        }
        binding.buttonWireLogExport.setOnClickListener {
            val files = wireLog.getAllLogFiles()
            if (files.isEmpty()) {
                Toast.makeText(this, getString(R.string.debug_test_wire_log_clear_done), Toast.LENGTH_SHORT).show()
            }
        }
        binding.buttonWireLogClear.setOnClickListener {
            // Logs are cleared before the status text is reset, so the none message appears only
            // after clearAllLogs returns.
            wireLog.clearAllLogs()
            resetWireLogText()
            Toast.makeText(this, getString(R.string.debug_test_wire_log_clear_done), Toast.LENGTH_SHORT).show()
        }
    }
}
