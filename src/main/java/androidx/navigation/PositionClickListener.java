package androidx.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalderel.ai.feature.create.fast.workspace.PopupController;
import com.jalderel.ai.feature.discover.DiscoverFragment;
import com.jalderel.ai.feature.discover.DiscoverUserIntent;
import com.jalderel.ai.feature.discover.DiscoverTab;
import com.jalderel.ai.feature.home.HomeFragment;
import com.jalderel.ai.ui.widgets.step.StepNavigatorView;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;


/**
 * One listener type serves several click targets. kind picks the handler, and owner must be the
 * type that handler casts to, or the click throws ClassCastException.
 */
public final class PositionClickListener implements View.OnClickListener {
    // Selects which of the click handlers in onClick this listener runs (the playback-speed picker
    // kind is in PositionClickListenerLibraryListener.java).
    public final int kind;
    public final int position;
    public final Object owner;

    public PositionClickListener(Object owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    /**
     * Kind 0 form: position and args are handed to the clicked view's NavController unchanged.
     */
    public PositionClickListener(int position, Bundle args) {
        this.kind = 0;
        this.position = position;
        this.owner = args;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                Bundle arg = (Bundle) this.owner;
                Navigation.findNavController(v).navigate(this.position, arg);
                break;
            }
            case 1: {
                PopupController controller = (PopupController) this.owner;
                int index = this.position;

                // The popup is dismissed before onSelect runs. Either step is skipped silently
                // when its field is null.
                PopupWindow popupWindow = controller.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Function1 onSelect = controller.onSelect;
                if (onSelect != null) {
                    onSelect.invoke(Integer.valueOf(index));
                }
                break;
            }
            case 2: {
                DiscoverFragment fragment = (DiscoverFragment) this.owner;
                int selected = this.position;

                // The fragment restyles its tab views from the store's currentTab, so the click
                // only switches. Clicking the tab that is already selected sends no SwitchTab
                // intent. selected must be a valid index into DiscoverTab.entries.
                DiscoverTab tab = DiscoverTab.getEntries().get(selected);
                if (fragment.getStore().getState().getValue().getCurrentTab() != tab) {
                    fragment.getStore().send(new DiscoverUserIntent.SwitchTab(tab));
                }
                break;
            }
            case 3: {
                HomeFragment homeFragment = (HomeFragment) this.owner;
                int tab = this.position;

                homeFragment.selectTab(tab);
                break;
            }
            case 4: {
                StepNavigatorView navigator = (StepNavigatorView) this.owner;
                int step = this.position;

                Function1 onSelect = navigator.onSelect;
                if (onSelect != null) {
                    onSelect.invoke(Integer.valueOf(step));
                }
                break;
            }
        }
    }
}
