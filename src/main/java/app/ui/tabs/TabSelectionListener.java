/*
 * Callbacks for tab selection changes; each receives the affected Tab.
 */
package app.ui.tabs;

public interface TabSelectionListener {
  void onTabSelected(Tab tab);

  void onTabUnselected(Tab tab);

  void onTabReselected(Tab tab);
}
