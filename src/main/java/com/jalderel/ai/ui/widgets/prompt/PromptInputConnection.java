/*
 * Wraps an IME input connection for a prompt editor. In mode 0, deletions with no active composing
 * region first ask the PromptEditText to remove a resource at the cursor, backward for text before
 * the cursor and forward for text after it, and fall back to normal deletion only when that
 * removes nothing. In mode 1, content committed by the IME is turned into a ContentInfoCompat and
 * offered to the target view through the receive-content path.
 */
package com.jalderel.ai.ui.widgets.prompt;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import android.view.View;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

/**
 * Mode n picks the behaviour: 0 expects a PromptEditText target and handles deletions, 1 expects
 * a View target and handles commitContent; every other pairing defers to the wrapped connection.
 */
public final class PromptInputConnection extends InputConnectionWrapper {
    /**
     * The constructor stores the mode and target unchanged, so target must match the type that
     * mode casts it to.
     */
    public final int n;

    public final Object target;

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        switch (this.n) {
            case 1: {
                View targetView = (View) this.target;
                Bundle extras;
                // Bit 1 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION; read access to the URI is
                // requested before the content is passed on, and a failure is logged and handed to
                // the wrapped connection.
                if ((i & 1) != 0) {
                    try {
                        inputContentInfo.requestPermission();
                    } catch (Exception e) {
                        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                        return super.commitContent(inputContentInfo, i, bundle);
                    }
                    InputContentInfo inputContentInfo2 = inputContentInfo;
                    if (bundle == null) {
                        extras = new Bundle();
                    } else {
                        // The caller's bundle is copied rather than changed before the content
                        // info is added to it.
                        extras = new Bundle(bundle);
                    }
                    extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
                } else {
                    extras = bundle;
                }
                InputContentInfo inputContentInfo3 = inputContentInfo;
                ClipData clipData = new ClipData(inputContentInfo3.getDescription(), new ClipData.Item(inputContentInfo3.getContentUri()));
                // Source value 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
                ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, 2);
                builder.setLinkUri(inputContentInfo3.getLinkUri());
                builder.setExtras(extras);
                // Only a null result from performReceiveContent counts as consumed; anything else
                // falls back to the wrapped connection.
                if (ViewCompat.performReceiveContent(targetView, builder.build()) == null) {
                    return true;
                }
                return super.commitContent(inputContentInfo, i, bundle);
            }
            default:
                return super.commitContent(inputContentInfo, i, bundle);
        }
    }

    @Override
    public boolean deleteSurroundingText(int i, int i2) {
        switch (this.n) {
            case 0:
                PromptEditText promptEditText = (PromptEditText) this.target;
                Editable text = promptEditText.getText();
                int composingSpanStart;
                // Both ends start at -1, so a null Editable counts as having no composing region.
                int composingSpanEnd = -1;
                if (text == null) {
                    composingSpanStart = -1;
                } else {
                    composingSpanStart = BaseInputConnection.getComposingSpanStart(text);
                }
                if (text != null) {
                    composingSpanEnd = BaseInputConnection.getComposingSpanEnd(text);
                }
                // No region or an end before its start means no composing text; for example
                // deleteSurroundingText(1, 0) then tries deleteResourceAtCursor(true) and returns
                // true if it removed something.
                if (composingSpanStart < 0 || composingSpanEnd < composingSpanStart) {
                    if (i > 0 && promptEditText.deleteResourceAtCursor(true)) {
                        return true;
                    }
                    if (i2 > 0 && promptEditText.deleteResourceAtCursor(false)) {
                        return true;
                    }
                    return super.deleteSurroundingText(i, i2);
                }
                // While a composing region exists, resources are never removed and the wrapped
                // connection handles the delete.
                return super.deleteSurroundingText(i, i2);
            default:
                return super.deleteSurroundingText(i, i2);
        }
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int i, int i2) {
        switch (this.n) {
            case 0:
                PromptEditText promptEditText = (PromptEditText) this.target;
                // Uses the editor's own isComposing check instead of reading span positions, but
                // the fallback order matches deleteSurroundingText.
                if (promptEditText.isComposing()) {
                    return super.deleteSurroundingTextInCodePoints(i, i2);
                }
                if (i <= 0 || !promptEditText.deleteResourceAtCursor(true)) {
                    if (i2 > 0 && promptEditText.deleteResourceAtCursor(false)) {
                        return true;
                    }
                    return super.deleteSurroundingTextInCodePoints(i, i2);
                }
                return true;
            default:
                return super.deleteSurroundingTextInCodePoints(i, i2);
        }
    }

    public PromptInputConnection(InputConnection inputConnection, Object obj, int i) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, false);
        this.n = i;
        this.target = obj;
    }
}
