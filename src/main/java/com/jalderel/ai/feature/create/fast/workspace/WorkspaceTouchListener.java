/*
 * Touch listener with three modes; the constructor sets the mode and the type of the target. Mode
 * 0 tracks drags on a FastStoryboardWorkspaceView. Mode 1 updates a
 * com.google.android.material.textfield.h target when a touch is released. Any other mode clears
 * focus and hides the keyboard for a chat input when a touch goes down. Every mode returns false,
 * so the event still reaches the view's own touch handling.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;

import com.jalderel.ai.ui.widgets.chat.ChatGenerateView;

import chat.ChatInputHolder;

public final class WorkspaceTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public WorkspaceTouchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0: {
                FastStoryboardWorkspaceView fastStoryboardWorkspaceView = (FastStoryboardWorkspaceView) target;
                int actionMasked = motionEvent.getActionMasked();
                // DOWN and MOVE fall through to mark a drag and cancel any queued scroll
                // to new activity. UP and CANCEL clear the mark, and other actions are
                // ignored.
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        fastStoryboardWorkspaceView.isDragging = false;
                        return false;
                    }
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked != MotionEvent.ACTION_CANCEL) {
                            return false;
                        }
                        fastStoryboardWorkspaceView.isDragging = false;
                        return false;
                    }
                }
                // ScrollChangeListener reads isDragging to decide whether an upward scroll sets
                // hasShownNewActivity.
                fastStoryboardWorkspaceView.isDragging = true;
                NestedScrollView nestedScrollView = fastStoryboardWorkspaceView.binding.scrollView;
                // Removing the queued runnable stops a pending scroll to new activity from moving
                // the content while the user's finger is down. Removing a runnable that is not
                // queued does nothing.
                nestedScrollView.removeCallbacks(fastStoryboardWorkspaceView.scrollToNewActivityRunnable);
                return false;
            }

            case 1: {
                com.google.android.material.textfield.h textFieldDelegate = (com.google.android.material.textfield.h) target;
                // On release, a gap from the stored time that is negative or over 300 ms
                // clears m before t() runs. m is then set and the time restamped.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // E.g. with o stamped at 1000 ms, a release at 1250 gives 250 and keeps m, and
                    // a release at 1400 gives 400 and clears it. A clock set back gives a negative
                    // gap, which is handled like a stale one.
                    long elapsed = System.currentTimeMillis() - textFieldDelegate.o;
                    if (elapsed < 0L || elapsed > 300L) {
                        textFieldDelegate.m = false;
                    }
                    textFieldDelegate.t();
                    textFieldDelegate.m = true;
                    textFieldDelegate.o = System.currentTimeMillis();
                }
                return false;
            }

            default:
                ChatInputHolder chatInputHolder = (ChatInputHolder) target;
                // Only ACTION_DOWN acts, so a touch hides the keyboard once rather than on every
                // move.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ChatGenerateView chatView = (ChatGenerateView) chatInputHolder.chatView;
                    chatView.getEtInput().clearFocus();
                    InputMethodManager inputMethodManager = chatView.getContext().getSystemService(InputMethodManager.class);
                    // Without an InputMethodManager, focus is still cleared but the keyboard is
                    // left as it is.
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(chatView.getWindowToken(), 0);
                    }
                }
                return false;
        }
    }
}
