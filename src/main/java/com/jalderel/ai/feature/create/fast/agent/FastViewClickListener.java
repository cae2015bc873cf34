/*
 * Forwards each click to one stored callback; every action value runs the same invoke, so one
 * listener type serves many registrations.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Click listener that invokes a callback; the action number tells which view registered it. */
public final class FastViewClickListener implements View.OnClickListener {
  public final int action;
  public final Function0<Unit> callback;

  /**
   * The callback is stored as given with no null check, so a null callback is noticed only when a
   * click arrives.
   */
  public FastViewClickListener(int action, Function0<Unit> callback) {
    this.action = action;
    this.callback = callback;
  }

  @Override
  public void onClick(android.view.View view) {
    // Only actions 14 and 16 check for a null callback; for any other action a null callback
    // throws NullPointerException on click.
    switch (action) {
      case 0: callback.invoke(); return;
      case 1: callback.invoke(); return;
      case 2: callback.invoke(); return;
      case 3: callback.invoke(); return;
      case 4: callback.invoke(); return;
      case 5: callback.invoke(); return;
      case 6: callback.invoke(); return;
      case 7: callback.invoke(); return;
      case 8: callback.invoke(); return;
      case 9: callback.invoke(); return;
      case 10: callback.invoke(); return;
      case 11: callback.invoke(); return;
      case 12: callback.invoke(); return;
      case 13: callback.invoke(); return;
      case 14: if (callback != null) { callback.invoke(); } return;
      case 15: callback.invoke(); return;
      case 16: if (callback != null) { callback.invoke(); } return;
      case 17: callback.invoke(); return;
      default: callback.invoke(); return;
    }
  }
}
