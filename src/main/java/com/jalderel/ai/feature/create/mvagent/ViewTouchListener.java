package com.jalderel.ai.feature.create.mvagent;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Dispatches touch handling by mode. Modes 0 and 1 expect a FrameLayout and an
 * MvAgentActionHandler; any other mode expects the callback to be a View.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final View view;
    public final Object callback;

    /**
     * This constructor always selects mode 1, the variant that hides sibling children on press.
     */
    public ViewTouchListener(FrameLayout view, MvAgentActionHandler callback) {
        this.mode = 1;
        this.view = view;
        this.callback = callback;
    }

    public ViewTouchListener(Object obj, View view, int i) {
        this.mode = i;
        this.callback = obj;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                MvAgentActionHandler mvAgentActionHandler = (MvAgentActionHandler) this.callback;
                FrameLayout preview = (FrameLayout) this.view;
                int actionMasked = event.getActionMasked();
                // Down fires the handler. Up and cancel clear the preview, so an
                // aborted gesture also cleans up.
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                        preview.removeAllViews();
                    }
                } else {
                    mvAgentActionHandler.invoke();
                }
                // Returning true consumes the gesture, so later up and cancel events still arrive
                // here.
                return true;
            case 1:
                FrameLayout frameLayout2 = (FrameLayout) this.view;
                MvAgentActionHandler mvAgentActionHandler2 = (MvAgentActionHandler) this.callback;
                int actionMasked2 = event.getActionMasked();
                if (actionMasked2 != 0) {
                    if (actionMasked2 == 1 || actionMasked2 == 3) {
                        frameLayout2.removeAllViews();
                    }
                } else {
                    // Hide every child except the touched view itself.
                    int childCount = frameLayout2.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = frameLayout2.getChildAt(i);
                        View it = childAt;
                        if (it == view) {
                            it = null;
                        }
                        if (it != null) {
                            // Hidden as INVISIBLE, so the children keep their layout space and
                            // siblings do not shift.
                            it.setVisibility(View.INVISIBLE);
                        }
                    }
                    mvAgentActionHandler2.invoke();
                }
                return true;
            default:
                View view2 = (View) this.callback;
                boolean c2 = false;
                // Pressed on down. On move, stays pressed only while the pointer is inside
                // the view's bounds, edges included: with width 100, x=100 is pressed and x=101 is
                // not. Every other action clears it.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    c2 = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    View child = this.view;
                    float x = event.getX();
                    float width = (float) child.getWidth();
                    if (0.0f <= x) {
                        if (x <= width) {
                            float y = event.getY();
                            c2 = 0.0f <= y && y <= ((float) child.getHeight());
                        }
                    }
                }
                view2.setPressed(c2);
                // Returns false so the event keeps propagating to other handlers.
                return false;
        }
    }
}
