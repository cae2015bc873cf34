/*
 * Holds the debug test-settings screen's views as public final fields, set once by the constructor
 * from views the caller has already found. The class does no inflation or view lookups of its own.
 * Its sections, radio groups and switches cover environment, speed, SSE replay and wire logging.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

/** View binding of activity_debug_test_settings; the views in the order the activity passes them. */
public final class ActivityDebugTestSettingsBinding implements ViewBinding {
    /**
     * Root of the layout; getRoot hands back this exact view.
     */
    public final LinearLayout root;
    public final Button buttonWireLogClear;
    public final Button buttonWireLogExport;
    public final LinearLayout debugOnlySection;
    public final LinearLayout onbeatSpeedSection;
    public final RadioGroup radioEnv;
    public final RadioGroup radioOnbeatSpeed;
    public final RadioGroup radioSpeed;
    public final LinearLayout speedSection;
    public final SwitchCompat switchMvSseReplay;
    public final SwitchCompat switchOnbeatSseReplay;
    public final SwitchCompat switchWireLog;
    public final TextView textWireLogCurrent;
    public final AppTopBar topBar;

    /**
     * Every argument is positional, and several share a type (three RadioGroups, three
     * SwitchCompats and four LinearLayouts, counting root). A swap at the call site still compiles
     * but binds the wrong view.
     */
    public ActivityDebugTestSettingsBinding(LinearLayout root, Button buttonWireLogClear, Button buttonWireLogExport,
            LinearLayout debugOnlySection, LinearLayout onbeatSpeedSection, RadioGroup radioEnv,
            RadioGroup radioOnbeatSpeed, RadioGroup radioSpeed, LinearLayout speedSection,
            SwitchCompat switchMvSseReplay, SwitchCompat switchOnbeatSseReplay, SwitchCompat switchWireLog,
            TextView textWireLogCurrent, AppTopBar topBar) {
        this.root = root;
        this.buttonWireLogClear = buttonWireLogClear;
        this.buttonWireLogExport = buttonWireLogExport;
        this.debugOnlySection = debugOnlySection;
        this.onbeatSpeedSection = onbeatSpeedSection;
        this.radioEnv = radioEnv;
        this.radioOnbeatSpeed = radioOnbeatSpeed;
        this.radioSpeed = radioSpeed;
        this.speedSection = speedSection;
        this.switchMvSseReplay = switchMvSseReplay;
        this.switchOnbeatSseReplay = switchOnbeatSseReplay;
        this.switchWireLog = switchWireLog;
        this.textWireLogCurrent = textWireLogCurrent;
        this.topBar = topBar;
    }

    @Override
    public View getRoot() {
        // Returns the stored root unchanged; nothing is looked up here.
        return root;
    }
}
