/*
 * Mutable per-tab record passed to TabSelectionListener: owner, view, label, index and optional
 * custom view.
 */
package app.ui.tabs;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class Tab {
    public TabLayout parent;
    public TabLayout.TabView tabView;
    public CharSequence text;
    public int position;
    public View customView;
}
