/*
 * Routes text-change callbacks from several editors to their owners by an integer kind. Kinds 1
 * and 4 react while the text changes; kinds 2, 3, 5 and 6 and the fallback react after each edit;
 * kind 0 does nothing in either callback here. Where text is forwarded, null becomes an empty
 * string. The target is cast to the type its kind expects, so a mismatched pair throws
 * ClassCastException.
 */
package androidx.appcompat.widget

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.TextChangeCallback
import com.jalderel.ai.feature.create.fast.workspace.ReferenceEditView
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerUserIntent
import com.jalderel.ai.ui.widgets.music.previewDelay
import com.jalderel.ai.ui.widgets.prompt.PromptEditText
import com.jalderel.ai.ui.widgets.prompt.PromptEditorView
import app.chat.ChatGenerateBinder
import kotlinx.coroutines.launch
import app.util.AppUtils

// Shared text watcher; [kind] selects which kind of target [target] holds.
class SharedTextWatcher(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : TextWatcher {
    private fun a(editable: Editable?) {}

    private fun b(editable: Editable?) {}

    private fun c(editable: Editable?) {}

    private fun d(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun e(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun f(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun g(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun h(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun i(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun j(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun k(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun l(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun m(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun n(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun o(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun p(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Only 1 and 4 act here (kind 0, SearchView's query watcher, is in
        // SharedTextWatcherLibraryWatcher.kt); the other values react in afterTextChanged.
        when (kind) {
            1 -> (target as TextChangeCallback).run {
                invoke(charSequence?.toString() ?: "")
            }
            4 -> (target as MusicPickerFragment).run {
                val query = charSequence?.toString() ?: ""
                // Every keystroke cancels the pending link preview, so only the latest text can
                // finish its delayed preview.
                linkPreviewJob?.cancel(null)
                // Clearing the field while a pasted link is stored sends an empty PasteLink to
                // clear it. Otherwise, a valid http URL starts a new preview in the view lifecycle
                // scope, which is cancelled with the fragment's view, and any other text starts
                // nothing.
                if (query.isBlank() && store.state.value.pastedLink.isNotEmpty()) {
                    store.send(MusicPickerUserIntent.PasteLink(""))
                } else if (AppUtils.isValidHttpUrl(query)) {
                    linkPreviewJob = viewLifecycleOwner.lifecycleScope.launch { previewDelay(this@run, query) }
                }
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            // Kinds 0 and 1 have nothing to do after the edit; kind 1 already reacted in
            // onTextChanged.
            0, 1 -> return
            2 -> (target as ReferenceEditView).monitor()
            3 -> (target as OnbeatEffectInputActivity).run {
                val model = viewModel()
                val text = editable?.toString() ?: ""
                val state = model.state
                // The prompt is written only when it differs, so text that already matches the
                // stored prompt leaves the state untouched.
                if (state.value.prompt != text) {
                    // This compare-and-set loop reads the current state, builds a copy with the
                    // new prompt, and retries if another writer replaced the state in between, so
                    // a concurrent update to other fields is not lost.
                    while (true) {
                        val value = state.value
                        if (state.compareAndSet(value, value.copy(prompt = text))) break
                    }
                }
            }
            4 -> {}
            5 -> (target as PromptEditText).run {
                // This return leaves afterTextChanged entirely, skipping the cache reset and the
                // refresh while suppressTextWatcher is set.
                if (suppressTextWatcher) return
                // The cached result is cleared before refresh(true) runs, so the refresh does not
                // see the value from before this edit.
                cachedResult = null
                refresh(true)
            }
            6 -> (target as PromptEditorView).run {
                // refreshState runs before the optional listener receives the new text; a null
                // listener is skipped.
                refreshState()
                textChangeListener?.invoke(editable?.toString() ?: "")
            }
            else -> (target as ChatGenerateBinder).rootView.run {
                // Send is enabled only for text containing a non-whitespace character; a null
                // editable counts as blank and disables it.
                btnInputSend.isEnabled =
                    !editable?.toString().isNullOrBlank()
            }
        }
    }
}
