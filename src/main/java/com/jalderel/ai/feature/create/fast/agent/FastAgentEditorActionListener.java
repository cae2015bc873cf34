/*
 * Editor-action listener shared by three owners, chosen by the action number: 0 submits the chat
 * prompt, 1 applies a link typed into the music picker, and any other value forwards the IME send
 * action to a back handler. Each case casts owner to its own type, so the action number and the
 * owner passed in must match.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalderel.ai.ui.widgets.music.MusicPickerFragment;
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView;

import handler.ActivityBackHandler;

public final class FastAgentEditorActionListener implements TextView.OnEditorActionListener {
  public final int action;
  public final Object owner;

  public FastAgentEditorActionListener(Object owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
    // handled starts false and consumed true, so in case 0 a locked editor returns true and
    // swallows the action without submitting.
    boolean handled = false;
    boolean consumed = true;
    switch (action) {
      case 0:
        {
          FastAgentChatView chatView = (FastAgentChatView) owner;
          FastPromptEditorView editor = chatView.promptEditor;
          if (!editor.input.isLocked()) {
            // Send on the IME send action or Enter without Shift.
            if (!editor.input.isComposing() && (event == null || !event.isShiftPressed())
                && (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
              // Both send triggers need no active IME composition and no Shift; Shift+Enter leaves
              // handled false, and the false return leaves the key to the editor's default
              // handling.
              handled = true;
            }
            // Enter arrives as a key down and a key up; only the down, or an IME action with a
            // null event, submits, yet the up also returns true, so it is consumed without a
            // second submit.
            if (handled && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
              chatView.submitPrompt(editor.content);
            }
            consumed = handled;
          }
          return consumed;
        }
      case 1:
        {
          MusicPickerFragment fragment = (MusicPickerFragment) owner;
          // IME action done, go or an Enter key press (key down).
          if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
              || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            CharSequence text = v.getText();
            String input;
            // Null text becomes the empty string before applyLinkInput is called.
            if (text != null) {
              input = text.toString();
            } else {
              input = null;
            }
            MusicPickerFragment.applyLinkInput(fragment, input == null ? "" : input, true);
            handled = true;
          }
          return handled;
        }
      default:
        {
          ActivityBackHandler backHandler = (ActivityBackHandler) owner;
          // Only the IME send action is handled here; Enter key events return false.
          if (actionId == EditorInfo.IME_ACTION_SEND) {
            backHandler.onSendAction();
            handled = true;
          }
          return handled;
        }
    }
  }
}
